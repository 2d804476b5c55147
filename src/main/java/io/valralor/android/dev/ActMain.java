package io.valralor.android.dev;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.models.reader.EntityIssueFilter;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.dev.settings.FragTopicsTeams;
import io.valralor.android.dev.settings.FragTopicsTeamsCustom;
import io.valralor.android.dev.storefront.FragStorefrontTabs;

public class ActMain extends AppCompatActivity implements FragSettings.OnFragmentInteractionListener {
    private static final String TAG = "ActMain";

    /** The filters that came with the issues last loaded; FragFiltersDialog makes a spinner of each. */
    public EntityIssueFilter[] filters = new EntityIssueFilter[0];

    /** The chosen filters as JSON, sent with each load of the issues. */
    public String filterJSON = "[]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.applyLocale(getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FragStorefrontTabs())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            fragment = new FragSettings();
        } else if (id == R.id.menu_teams) {
            fragment = new FragTopicsTeams();
        } else if (id == R.id.menu_teams_custom) {
            fragment = FragTopicsTeamsCustom.newInstance(getString(R.string.menu_teams_custom));
        } else {
            return super.onOptionsItemSelected(item);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public void onSettingsInteraction(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
