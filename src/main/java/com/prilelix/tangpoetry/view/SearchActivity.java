/*
 * Searches the poetry API by keyword and lists the matches four at a time. The screen starts on a
 * grid of hot poet names, and typing hides it. A search starts from the search button, the Enter
 * key or a tapped poet name, and each of these goes through newSearch. postThread posts keyword,
 * pagesize and the current pagenum; the OkHttp callback records total and passes the page to the
 * handler. The handler appends the page to popetryList and refreshes the results grid, or shows
 * the no-result text when the response's result is empty. Tapping a result opens
 * PopetryDetailActivity, and tapping past the last result asks for the next page until the list
 * holds total poems.
 */
package com.prilelix.tangpoetry.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelix.tangpoetry.R;
import com.prilelix.tangpoetry.adapter.HotPoetAdapter;
import com.prilelix.tangpoetry.adapter.SearchResultAdapter;
import com.prilelix.tangpoetry.model.Popetry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private GridView gv_hot_poet;
    private HotPoetAdapter hotPoetAdapter;
    /**
     * Also read by MainActivity, which picks one of these names at random.
     */
    public static final String[] stringList = new String[]{"李白", "刘禹锡", "王昌龄", "杜甫", "白居易", "王维", "李贺", "孟浩然", "杜牧"};
    private GridView rv_search_result;
    private List<Popetry> popetryList;
    private SearchResultAdapter searchResultAdapter;
    private TextView tv_search;
    private EditText et_search;
    private ImageView iv_search_back;
    private LinearLayout ll_hot;
    private TextView tv__no_result;
    /**
     * The handler is created on the main thread, so its messages run there: what 0 shows the
     * no-result text, and what 1 carries one page of poems in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tv__no_result.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // The page in msg.obj is appended here, on the main thread, so the pages of
                    // one search build up in one list; newSearch clears it first.
                    popetryList.addAll((List<Popetry>) msg.obj);
                    searchResultAdapter.setPopetryList(popetryList);
                    rv_search_result.setVisibility(View.VISIBLE);
                    searchResultAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };
    private final String netUrl = "http://poetry-api.example/thirdparty/tang_poetry";
    /**
     * pagenum is 1-based, increases when "load more" is tapped and starts again at 1 with a new
     * search; total is the match count reported by the last response.
     */
    private int pagenum = 1;
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initWidget();
    }

    private void initWidget() {
        gv_hot_poet = findViewById(R.id.gv_hot_poet);
        rv_search_result = findViewById(R.id.rv_search_result);
        tv_search = findViewById(R.id.tv_search);
        et_search = findViewById(R.id.et_search);
        iv_search_back = findViewById(R.id.iv_search_back);
        iv_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_hot = findViewById(R.id.ll_hot);
        tv__no_result = findViewById(R.id.tv__no_result);
        // In the starting state the hot poets are shown, with no results and no no-result text.
        ll_hot.setVisibility(View.VISIBLE);
        tv__no_result.setVisibility(View.GONE);
        rv_search_result.setVisibility(View.GONE);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box returns to the hot poet view; non-empty text hides the hot poets
                // and any earlier no-result notice but leaves the results grid as it was.
                if (et_search.getText().toString().equals("")) {
                    ll_hot.setVisibility(View.VISIBLE);
                    tv__no_result.setVisibility(View.GONE);
                    rv_search_result.setVisibility(View.GONE);
                } else {
                    ll_hot.setVisibility(View.GONE);
                    tv__no_result.setVisibility(View.GONE);
                }
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newSearch();
            }
        });

        // This one list object is handed to the adapter and kept for the activity's life; each
        // search clears it and refills it.
        popetryList = new ArrayList<>();
        hotPoetAdapter = new HotPoetAdapter(this, stringList);
        gv_hot_poet.setAdapter(hotPoetAdapter);
        gv_hot_poet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is closed first, and the poet name is put in the box because
                // postThread reads the keyword from et_search.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                et_search.setText(stringList[position]);
                newSearch();
            }
        });
        searchResultAdapter = new SearchResultAdapter(popetryList, this);
        rv_search_result.setAdapter(searchResultAdapter);
        rv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position inside the list opens that poem; a position at or past the list size
                // counts as a request for more.
                if (position < popetryList.size()) {
                    Intent intent = new Intent(SearchActivity.this, PopetryDetailActivity.class);
                    intent.putExtra("popetry", popetryList.get(position));
                    startActivity(intent);
                } else {
                    // While fewer poems are held than total, the next page is fetched. With total
                    // 10 and pages of 4, the size goes 4, 8, 10, and the tap after that shows the
                    // toast; before any response, total and size are both 0, so the toast shows as
                    // well.
                    if (popetryList.size() != total) {
                        pagenum++;
                        postThread();
                    } else {
                        Toast.makeText(SearchActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so one press does not search
                // twice.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    newSearch();
                }
                // Returning false leaves the key event to the EditText's own handling.
                return false;
            }
        });
    }

    /**
     * A new search asks for page 1 and replaces the results shown so far.
     */
    private void newSearch() {
        pagenum = 1;
        popetryList.clear();
        // Refreshing right away empties the grid while the new first page is still loading.
        searchResultAdapter.notifyDataSetChanged();
        postThread();
    }

    private void postThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient okHttpClient = new OkHttpClient();//创建OKHttpClient对象
                        FormBody.Builder builder = new FormBody.Builder();
                        // The keyword and pagenum are read when this runnable runs on the main
                        // thread, so a pagenum++ just before postThread is already included.
                        builder.add("keyword", et_search.getText().toString());
                        builder.add("pagesize", "4");
                        builder.add("pagenum", pagenum + "");
                        FormBody build = builder.build();
                        Request request = new Request.Builder().url(netUrl).post(build).build();//创建Request 对象
                        Call call = okHttpClient.newCall(request);//得到Call 对象
                        call.enqueue(new Callback() {//执行异步请求
                            @Override
                            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                                //请求失败时回调
                                Log.e("网络请求失败...", "");
                            }

                            @Override
                            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                                String jsonStr = response.body().string();

                                try {
                                    String result = new JSONObject(jsonStr).getString("result");
                                    // An empty result string means no matches, so the handler
                                    // shows the no-result text instead of a page.
                                    if (!result.equals("")) {
                                        // total is updated before the page is handed over, so the
                                        // load-more check compares against the latest count.
                                        total = new JSONObject(result).getInt("total");
                                        String list = new JSONObject(result).getString("list");
                                        Gson gson = new Gson();
                                        List<Popetry> poetList = gson.fromJson(list, new TypeToken<List<Popetry>>() {
                                        }.getType());
                                        // The list and the adapter are only touched on the main
                                        // thread, through the handler.
                                        handler.obtainMessage(1, poetList).sendToTarget();
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
