package m.jcclouds.com.mg_utillibrary.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public class BaseFragment extends Fragment {
    /** True from onCreate to onDestroy. */
    public boolean valid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valid = true;
    }

    @Override
    public void onDestroy() {
        valid = false;
        super.onDestroy();
    }

    /** Applies this class's @StatusPadding to the fragment's view. */
    public void onCreateView(View v) {
        AppManager.applyPadding(this, v, getActivity().getWindow());
    }
}
