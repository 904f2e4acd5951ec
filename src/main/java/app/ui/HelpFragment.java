/*
 * Sets the window title and inflates the static help layout.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;

public class HelpFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        MainActivity.instance.setTitle(R.string.menu_help);
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
