/*
 * Shows the home screen: a search bar that opens SearchActivity, a grid of previously viewed poems
 * loaded from the LitePal database, and one random poem fetched from the poetry API. onCreate
 * binds the views, then calls postThread, which posts a form request using a randomly chosen hot
 * poet as the keyword. The OkHttp callback parses result.list into jsonListObject and sends
 * message 1, so the handler fills in the random poem on the main thread. Tapping the random poem
 * or a history cell opens PopetryDetailActivity with that Popetry as an extra, and onResume
 * reloads the history so that poems saved there appear on return.
 */
package com.prilelix.tangpoetry.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelix.tangpoetry.R;
import com.prilelix.tangpoetry.adapter.MainHistoryAdapter;
import com.prilelix.tangpoetry.model.Popetry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class MainActivity extends AppCompatActivity {
    private LinearLayout ll_random;
    private TextView tv_main_search;
    private GridView rv_main_history;
    private List<Popetry> popetryList;
    private MainHistoryAdapter mainHistoryAdapter;
    private FrameLayout fl_search;
    private TextView tv_random_content;
    /**
     * SearchActivity posts to this same endpoint, and both send keyword, pagesize and pagenum as
     * form fields.
     */
    private final String netUrl = "http://poetry-api.example/thirdparty/tang_poetry";
    /**
     * It starts empty in postThread and is replaced by the parsed list once a response arrives, so
     * the click listener and the handler see size 0 until then.
     */
    private List<Popetry> jsonListObject;
    /**
     * The handler is created during activity construction on the main thread, so its messages run
     * there and the OkHttp callback thread never sets tv_random_content itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if(jsonListObject.size()!=0){
                    // The second poem is shown, or the first when the list holds only one. The
                    // "<br />" tags are stripped first, then a line break is added after each
                    // punctuation mark in mark.
                    tv_random_content.setText(addLineBreaks(mark,jsonListObject.get(jsonListObject.size()>1?1:0).getContent().replace("<br />","")));
                }else {
                    tv_random_content.setText("");
                }
            }
        }
    };
    /**
     * These are the Chinese comma, full stop and question mark; addLineBreaks puts a newline after
     * each one so every clause of a poem sits on its own line.
     */
    private String[] mark = new String[]{"，", "。", "？"};

    /**
     * Replaces every occurrence of each mark with that mark plus a newline, one mark after
     * another; for example 床前明月光，疑是地上霜。 becomes 床前明月光，\n疑是地上霜。\n.
     */
    private String addLineBreaks(String[] strs, String str) {
        for (String s : strs) {
            str = str.replace(s, s + "\n");
        }
        return str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The widgets and the adapter are set up before postThread, because the response handler
        // writes to tv_random_content.
        initWidget();
        postThread();
    }

    private void initWidget() {
        tv_main_search = findViewById(R.id.tv_main_search);
        rv_main_history = findViewById(R.id.rv_main_history);
        ll_random = findViewById(R.id.ll_random);
        fl_search = findViewById(R.id.fl_search);
        tv_random_content = findViewById(R.id.tv_random_content);
        fl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        ll_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a response has filled the list; the index picks the same
                // poem that the handler displays.
                if(jsonListObject.size()!=0){
                    Intent intent = new Intent(MainActivity.this, PopetryDetailActivity.class);
                    intent.putExtra("popetry", jsonListObject.get(jsonListObject.size()>1?1:0));
                    startActivity(intent);
                }
            }
        });
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so a 40 by 40
        // pixel box is set first.
        Drawable drawable = getResources().getDrawable(R.drawable.search);
        drawable.setBounds(0, 0, 40, 40);
        tv_main_search.setCompoundDrawables(drawable, null, null, null);
        // The history grid shows every saved Popetry row; PopetryDetailActivity saves a row each
        // time a poem is opened.
        popetryList = LitePal.findAll(Popetry.class);
        mainHistoryAdapter = new MainHistoryAdapter(popetryList, this);
        rv_main_history.setAdapter(mainHistoryAdapter);
        rv_main_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position inside the list opens that poem; any position at or past the list
                // size clears the whole history instead.
                if (position < popetryList.size()) {
                    Intent intent = new Intent(MainActivity.this, PopetryDetailActivity.class);
                    intent.putExtra("popetry", popetryList.get(position));
                    startActivity(intent);
                } else {
                    // Deletes every stored row, then queries again so the adapter receives the now
                    // empty result rather than the deleted objects.
                    popetryList=LitePal.findAll(Popetry.class);
                    for (Popetry popetry : popetryList) {
                        popetry.delete();
                    }
                    popetryList = LitePal.findAll(Popetry.class);
                    mainHistoryAdapter.setPopetryList(popetryList);
                    mainHistoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history is reloaded on each return to this screen, so poems viewed in
        // PopetryDetailActivity show up without a restart.
        popetryList = LitePal.findAll(Popetry.class);
        mainHistoryAdapter.setPopetryList(popetryList);
        mainHistoryAdapter.notifyDataSetChanged();
    }

    private void postThread() {
        jsonListObject = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is built on the main thread; enqueue hands the network work to
                // OkHttp, whose callbacks arrive on its own background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Random random = new Random();
                        // Indexes one of the hot poet names in SearchActivity.stringList.
                        int i = random.nextInt(SearchActivity.stringList.length);
                        OkHttpClient okHttpClient = new OkHttpClient();//创建OKHttpClient对象
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("keyword", SearchActivity.stringList[i]);
                        // Only the first page of four poems is requested, and the handler and the
                        // click listener use the second of those.
                        builder.add("pagesize", "4");
                        builder.add("pagenum", "1");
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
                                    // The result field is read as a string and parsed again to
                                    // reach its list field.
                                    String result = new JSONObject(jsonStr).getString("result");
                                    String list = new JSONObject(result).getString("list");
                                    Gson gson = new Gson();
                                    // Gson maps each list entry onto Popetry by field name; the
                                    // TypeToken keeps the List<Popetry> element type that erasure
                                    // would otherwise lose.
                                    jsonListObject = gson.fromJson(list, new TypeToken<List<Popetry>>() {
                                    }.getType());
                                    // A JSONException skips this message, leaving the random poem
                                    // text unset.
                                    handler.sendEmptyMessage(1);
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
