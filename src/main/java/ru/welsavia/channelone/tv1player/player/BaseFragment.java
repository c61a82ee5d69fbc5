/*
 * Base fragment with helpers that dismiss or show dialog fragments through the host activity's
 * support fragment manager.
 */
package ru.welsavia.channelone.tv1player.player;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public abstract class BaseFragment extends Fragment {

    protected void dismissDialogIfExist(String tag) {
        // getActivity() is used without a null check, so this expects the fragment to be attached.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);

        // A fragment found under the tag that is not a DialogFragment, or no fragment at all, is
        // left alone.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    /**
     * Shows the dialog only while this fragment is resumed and has an activity and fragment
     * manager, and returns whether show was called.
     */
    protected boolean showDialogSafely(DialogFragment fragment, String tag) {
        if (isResumed()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm != null) {
                    fragment.show(fm, tag);
                    return true;
                }
            }
        }

        return false;
    }
}
