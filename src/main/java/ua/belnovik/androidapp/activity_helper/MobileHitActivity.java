/*
 * Shows ring items of one category in a grid, with categories chosen from the action bar's list
 * navigation. onCreate requests the category list. On success, the first category whose name
 * contains "топ" is swapped to the front, the navigation list is built from the names, and rings
 * of the first category are requested. Choosing another category requests its rings, and the
 * search view filters the grid as the text changes. Tapping a cell opens MobileHitPageActivity
 * with the grid's current rings and the tapped index. Both requests post XML text built by
 * AssaResp through a Retrofit adapter made in getRestApi.
 */
package ua.belnovik.androidapp.activity_helper;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.adapters.MobileHitGridAdapter;
import ua.belnovik.androidapp.models.AssaResp;
import ua.belnovik.androidapp.models.CategoryModel;
import ua.belnovik.androidapp.models.RingModel;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;
import ua.belnovik.androidapp.utils.LocaleSetter;

public class MobileHitActivity extends ActionBarActivity {
    private GridView gvMobileHit;
    private MobileHitGridAdapter hitGridAdapter;
    /**
     * Kept from the latest ring response.
     */
    private ArrayList<RingModel> ringModels;
    /**
     * Category order after the swap. A navigation index i maps to the element at index i.
     */
    private ArrayList<CategoryModel> categoryModelList;
    /**
     * Index of the matching category from the latest category response. It stays 0 when no name
     * matches and is not reset before the next search.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_hit);

        gvMobileHit = (GridView) findViewById(R.id.gvMobileHit);
        hitGridAdapter = new MobileHitGridAdapter(this);
        // The click listener is attached before any data arrives; taps only happen once the grid
        // has an adapter.
        gvMobileHit.setOnItemClickListener(elementListener);
        getRingsCategoriesData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // List navigation mode is needed for the category list set in initSpinner.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.small_logo_cut));

        // The search view comes from the inflated menu item's action view.
        getMenuInflater().inflate(R.menu.searchview_in_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the default handling; filtering happens as the
                // text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each text change filters the adapter's items, and the click listener then sends
                // the filtered list.
                hitGridAdapter.getFilter().filter(query);
                return true;
            }
        });

        // Returning true from both methods lets the search field expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the screen, and the call still reaches the superclass.
            case android.R.id.home:
                finish();
                System.gc();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private AdapterView.OnItemClickListener elementListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(MobileHitActivity.this, MobileHitPageActivity.class);
            // the grid's rings as shown (filtered or not), so that position i is the tapped one
            intent.putExtra("mobapp-rings-list", (ArrayList<RingModel>) hitGridAdapter.getItems());
            intent.putExtra("mobapp-rings-position", i);
            startActivity(intent);
        }
    };

    /**
     * Requests the category list with the "categories-list" action and the current locale, then
     * chains the ring request.
     */
    private void getRingsCategoriesData() {
        RestApi api = getRestApi("ASSA_CATEGORY_LIST==");
        final AssaResp resp = new AssaResp();
        resp.setAction("categories-list");
        resp.setLang(new LocaleSetter(getApplicationContext()).getLocale());
        api.sendMobileHitRequest(resp.toString(), new Callback<AssaResp>() {
            @Override
            public void success(AssaResp respObj, Response response) {
                // A null or "0" error code means success; with no category list, nothing further
                // happens.
                if ((respObj.getError_code() == null) || respObj.getError_code().equals("0")) {
                    if (respObj.getCategoryModels() != null) {
                        categoryModelList = respObj.getCategoryModels();

                        // Move the first "топ" category to the front of the list
                        int size = categoryModelList.size();
                        // Case-insensitive match. For names "Нові", "Рок", "ТОП 20", i = 2
                        // matches, so the list becomes "ТОП 20", "Рок", "Нові".
                        for (int i = 0; i < size; i++) {
                            if (categoryModelList.get(i).getName().toLowerCase().contains("топ")) {
                                position = i;
                                break;
                            }
                        }
                        // No swap is done when the match is already first or nothing matched.
                        if (position != 0) {
                            CategoryModel model = categoryModelList.get(position);
                            CategoryModel temp = categoryModelList.get(0);
                            categoryModelList.set(0, model);
                            categoryModelList.set(position, temp);
                        }

                        // The navigation list is built before the first ring request.
                        initSpinner();
                        // An empty category list skips the ring request.
                        if (!categoryModelList.isEmpty())
                            getMobAppRingsListData(respObj.getCategoryModels().get(0).getId());
                    }
                } else {
                    if (Exceptions.debug)
                        Toast.makeText(MobileHitActivity.this, respObj.getText(), Toast.LENGTH_LONG).show();
                    // Code "798" starts re-authentication. Any other code is parsed with
                    // Integer.valueOf and mapped to a message.
                    if (respObj.getError_code().equals("798")) {
                        new Exceptions(getApplicationContext());
                        Exceptions.authSession();
                    } else
                        showInfoDialog(new Exceptions(MobileHitActivity.this).errorCodeASSAHandler(Integer.valueOf(respObj.getError_code())));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (Exceptions.debug) Toast.makeText(MobileHitActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    /**
     * Requests the rings of one category. It is called after the category list arrives and on each
     * navigation choice.
     */
    private void getMobAppRingsListData(int categoryID) {
        RestApi api = getRestApi("ASSA_mobapp-rings-list==");
        final AssaResp resp = new AssaResp();
        resp.setAction("mobapp-rings-list");
        resp.setCategoryID(categoryID);
        api.sendMobileHitRequest(resp.toString(), new Callback<AssaResp>() {
            @Override
            public void success(AssaResp respObj, Response response) {
                if ((respObj.getError_code() == null) || respObj.getError_code().equals("0")) {
                    ringModels = respObj.getRings();
                    // Each response is passed to the adapter, and the adapter is set on the grid
                    // again.
                    hitGridAdapter.addItems(respObj.getRings());
                    gvMobileHit.setAdapter(hitGridAdapter);
                } else {
                    if (Exceptions.debug) Toast.makeText(MobileHitActivity.this, respObj.getText(), Toast.LENGTH_SHORT).show();
                    if (respObj.getError_code().equals("798")) {
                        new Exceptions(getApplicationContext());
                        Exceptions.authSession();
                    } else
                        showInfoDialog(new Exceptions(MobileHitActivity.this).errorCodeASSAHandler(Integer.valueOf(respObj.getError_code())));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (Exceptions.debug) Toast.makeText(MobileHitActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                showInfoDialog(getString(R.string.error_0000));
            }
        });
    }

    /**
     * Builds a new Retrofit service for each request. It uses the shared OkHttp client from
     * ServiceFacade and a SimpleXML converter whose Persister writes the given XML prolog. Full
     * logs under the logStr tag are written only when Exceptions.debug is set.
     */
    private RestApi getRestApi(String logStr) {
        Serializer serializers = new Persister(new Format("<?xml version=\"1.0\">"));
        return new RestAdapter.Builder()
                .setEndpoint(ServiceFacade.serverUrl("http://203.0.113.10/crbt"))
                .setClient(new OkClient(ServiceFacade.getInstance().getClient()))
                .setLogLevel(Exceptions.debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog(logStr))
                .setConverter(new SimpleXMLConverter(serializers))
                .build()
                .create(RestApi.class);
    }

    /**
     * Fills the action bar's navigation list with category names in list order, so the selected
     * index picks the matching category.
     */
    private void initSpinner() {
        ArrayList<String> itemList = new ArrayList<>();
        int size = categoryModelList.size();
        for (int i = 0; i < size; i++) {
            itemList.add(categoryModelList.get(i).getName());
        }

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                R.layout.raw_action_bar_list, R.id.tvActionBarTitle, itemList);

        getSupportActionBar().setListNavigationCallbacks(adapter1, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int i, long l) {
                // The chosen position indexes categoryModelList, which must still be in the order
                // the names were added.
                getMobAppRingsListData(categoryModelList.get(i).getId());
                return false;
            }
        });
    }

    public void showInfoDialog(String message) {
        // an answer that arrives after the screen was left or recreated shows nothing
        if (isFinishing() || getSupportFragmentManager().isDestroyed()) return;
        final Dialog infoDialog = new Dialog(MobileHitActivity.this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();
        ((TextView) infoDialog.findViewById(R.id.message)).setText(message);
        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }
}
