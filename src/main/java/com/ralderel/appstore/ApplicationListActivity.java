/*
 * Lists the signed-in user's loan applications. loadApplications observes the stored session id,
 * drops empty values, turns each remaining value into request parameters and fetches the list,
 * which showApplications puts into an ApplicationListAdapter or replaces with the empty view. The
 * activity registers on the EventBus in onCreate and unregisters in onDestroy; in between, a
 * StringWrapper posted after a delete removes that id from the adapter. The empty view's
 * underlined link opens the main screen.
 */
package com.ralderel.appstore;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

import com.ralderel.hjc.model.StringWrapper;
import com.ralderel.hjc.network.ApiClient;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.PreferenceUtils;

public class ApplicationListActivity extends BaseActivity {

    private ListView listView;
    private View emptyView;

    static HashMap buildSessionParams(String sessionId) {
        return CommonUtils.buildMap("session_id", sessionId);
    }

    /**
     * An empty session id means no one is logged in; such values are filtered out before any
     * request.
     */
    static Boolean isSessionValid(String session) {
        return !session.isEmpty();
    }

    private rx.Observable<JSONArray> listLoans(HashMap map) {
        return ApiClient.listLoans(this, map);
    }

    private void navigateToMain(Void v) {
        CommonUtils.startActivity(this, MainActivity.class);
    }

    private void showApplications(JSONArray json) {
        // A null or zero-length result attaches the empty view; otherwise a new adapter replaces
        // any earlier one.
        if (json == null || json.length() <= 0) {
            // 无数据
            listView.setEmptyView(emptyView);
        } else {
            ApplicationListAdapter adapter = new ApplicationListAdapter(this, json);
            listView.setAdapter(adapter);
        }
    }

    private void showLoadError(Throwable throwable) {
        CommonUtils.showError(this, throwable.getMessage());
    }

    private void loadApplications() {
        // Every session value the preference observable emits triggers a fresh fetch through
        // flatMap, so a change of login reloads the list.
        subscription.add(PreferenceUtils.observeString(this, "session_id")
                .filter(ApplicationListActivity::isSessionValid)
                .map(ApplicationListActivity::buildSessionParams)
                .flatMap(this::listLoans)
                .doOnSubscribe(this::showLoading)
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showApplications, this::showLoadError));
    }

    final void showLoading() {
        CommonUtils.showProgress(this, getString(R.string.loading));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_application_list);

        setupToolbar("我的借款申请", true);

        listView = (ListView) findViewById(R.id.list);
        listView.setDivider(null);

        emptyView = findViewById(R.id.empty);
        TextView listLink = (TextView) emptyView.findViewById(R.id.link);
        listLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // throttleFirst keeps only the first click in each 500 ms window, so a quick double tap
        // opens the main screen once.
        subscription.add(com.jakewharton.rxbinding.view.RxView.clicks(listLink)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::navigateToMain));

        loadApplications();
    }

    @Subscribe
    public void onDeleteApplyEvent(StringWrapper eventData) {
        ApplicationListAdapter applicationListAdapter = (ApplicationListAdapter) listView.getAdapter();
        applicationListAdapter.removeById(eventData.text);
        if (applicationListAdapter.getCount() == 0) {
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
