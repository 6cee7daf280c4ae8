package m.jcclouds.com.mg_utillibrary.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Style of the bottom tab bar built by AppManager.setFragments. tv_textcolorids holds the
 * selected colour first, then the normal one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TabhostMain {
    int tab_paddingid();

    int tv_sizeid();

    int[] tv_textcolorids();

    int tab_colorid();

    int iv_tv_intervalid();
}
