/*
 * Supplies the shared lifecycle for the app's tab fragments. onCreateView inflates the subclass's
 * layout and binds its views, onDestroyView releases that binding, and onActivityCreated caches
 * the host MainActivity. show and hide switch visibility with fragment transactions rather than
 * replacing the fragment, so its views stay alive between tabs. show also reports the subclass's
 * type and title to the activity. Subclasses supply the layout, type and title through the three
 * abstract methods.
 */
package kr.dorretix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import kr.dorretix.activity.MainActivity;
import kr.dorretix.util.PrefUtils;
import kr.dorretix.util.interfaces.FragmentEvents;

public abstract class BaseFragment extends Fragment implements FragmentEvents {

    /**
     * Host activity cached in onActivityCreated; show, hide and subclasses use it and rely on it
     * being set by then.
     */
    protected MainActivity activity;
    private Unbinder unbinder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            this.activity = ((MainActivity) getActivity());
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        setHasOptionsMenu(true);
        // The Unbinder is kept so onDestroyView can clear the fields that were bound here.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned only in onCreateView, so this relies on that method having run for
        // the same view.
        unbinder.unbind();
    }

    abstract protected int getLayoutId();

    @Override
    public void show() {
        // commit schedules the transaction rather than running it at once, so subclasses react to
        // the change in onHiddenChanged.
        activity.getSupportFragmentManager().beginTransaction().show(this).commit();

        try {
            String login = PrefUtils.getLogin(getContext());
            String domain = PrefUtils.getDomain(getContext());

            // Only a title that is exactly "Keypad" gets the login added. For example, login 1001
            // and domain 127.0.0.1 give "Keypad  1001@127.0.0.1".
            if (getTitle().equals("Keypad")) {
                activity.setVisibleFragment(getFragmentType(), getTitle() + "  " + login + "@" + domain);
            } else {
                activity.setVisibleFragment(getFragmentType(), getTitle());
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void hide() {
        activity.getSupportFragmentManager().beginTransaction().hide(this).commit();
    }

    abstract protected int getFragmentType();

    abstract protected String getTitle();
}
