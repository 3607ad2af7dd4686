package altarix.com.cosmo.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates getLayoutResourceId() and hands the view to
 * onSetBodyView. getTagName() is the tag and back-stack name BaseActivity uses.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutResourceId();

    protected abstract void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState);

    public abstract String getTagName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        onSetBodyView(view, container, savedInstanceState);
        return view;
    }

    /**
     * Shows or hides the host activity's progress spinner; does nothing once detached.
     */
    public void setLoading(boolean isLoading) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setLoading(isLoading);
        }
    }
}
