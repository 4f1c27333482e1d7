/*
 * The main screen: shows NearFragment first, and its bar of four tabs, Nearby, Favourites, Winks
 * and Inbox, switches between NearFragment, FavoritesFragment, WinksFragment and InboxFragment.
 * The tab on show is disabled. Opening it marks the user as signed in, so SplaceScreen comes back
 * here.
 */
package app.fenvetor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.fenvetor.R;
import app.fenvetor.constants.Constants;
import app.fenvetor.fragments.FavoritesFragment;
import app.fenvetor.fragments.InboxFragment;
import app.fenvetor.fragments.NearFragment;
import app.fenvetor.fragments.WinksFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private Button[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp.edit().putString(Constants.CHECKLOGIN, "yes").apply();

        tabs = new Button[]{findViewById(R.id.btnNearby), findViewById(R.id.btnFavorites),
                findViewById(R.id.btnWinks), findViewById(R.id.btnInbox)};
        for (Button tab : tabs) {
            tab.setOnClickListener(this);
        }
        onClick(tabs[0]);
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        switch (v.getId()) {
            case R.id.btnFavorites:
                fragment = new FavoritesFragment();
                break;
            case R.id.btnWinks:
                fragment = new WinksFragment();
                break;
            case R.id.btnInbox:
                fragment = new InboxFragment();
                break;
            default:
                fragment = new NearFragment();
                break;
        }
        for (Button tab : tabs) {
            tab.setEnabled(tab != v);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frameMain, fragment).commit();
    }
}
