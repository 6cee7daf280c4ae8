package m.jcclouds.com.mg_utillibrary.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Views (by id) whose top padding grows by the status bar height, so the content can be drawn
 * under a translucent status bar. dark asks for dark status bar icons (API 23+).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StatusPadding {
    int[] value();

    boolean dark() default true;
}
