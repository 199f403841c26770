/*
 * Shows one poem passed in the intent and records it in the viewing history. onCreate reads the
 * Popetry extra, deletes the first saved row with the same title and author, saves the poem, then
 * initWidget fills in the title, author and body. A RadioGroup switches the body between content,
 * explanation, translation and appreciation, and each is cleaned the same way, first by
 * addLineBreaks and then by replaceStr.
 */
package com.prilelix.tangpoetry.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilelix.tangpoetry.R;
import com.prilelix.tangpoetry.model.Popetry;

import java.util.List;

import org.litepal.LitePal;

public class PopetryDetailActivity extends AppCompatActivity {
    private Popetry popetry;
    private TextView tv_popetry_name;
    private TextView tv_popetry_poet;
    private TextView tv_popetry_content;
    private ImageView iv_deteil_back;
    private RadioGroup rg_choose;

    private String[] mark = new String[]{"，", "。", "？"};
    /**
     * These are HTML tags and non-breaking space entities that appear in the API text; replaceStr
     * removes each one.
     */
    private String[] strmark = new String[]{"<p>", "</p>", "<br />", "<strong>", "&nbsp;"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popetry_detail);
        popetry = (Popetry) getIntent().getSerializableExtra("popetry");
        // Title plus author identifies a poem here; deleting the old row before save stops a
        // reopened poem from adding a second history entry.
        List<Popetry> list = LitePal.where("title = ? and  author = ? ", popetry.getTitle(), popetry.getAuthor()).find(Popetry.class);
        if (list.size() != 0) {
            list.get(0).delete();
        }
        popetry.save();
        initWidget();
    }

    private void initWidget() {
        tv_popetry_name = findViewById(R.id.tv_popetry_name);
        tv_popetry_poet = findViewById(R.id.tv_popetry_poet);
        tv_popetry_content = findViewById(R.id.tv_popetry_content);
        iv_deteil_back = findViewById(R.id.iv_deteil_back);
        iv_deteil_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_popetry_name.setText(popetry.getTitle());
        tv_popetry_poet.setText(popetry.getAuthor());
        // Line breaks go in before the tags are stripped; for example <p>春眠不觉晓，</p> becomes
        // 春眠不觉晓，\n after both steps.
        String content = addLineBreaks(mark,popetry.getContent());
        content = replaceStr(strmark, content, "");
        tv_popetry_content.setText(content);
        rg_choose = findViewById(R.id.rg_choose);
        rg_choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // The first button restores the same poem text shown at start-up.
                    case R.id.radioButton:
                        String content = addLineBreaks(mark,popetry.getContent());
                        content = replaceStr(strmark,content, "");
                        tv_popetry_content.setText(content);
                        break;
                    case R.id.radioButton1:
                        String explanation =addLineBreaks(mark, popetry.getExplanation());
                        explanation = replaceStr(strmark, explanation, "");
                        tv_popetry_content.setText(explanation);
                        break;
                    case R.id.radioButton2:
                        String translation = addLineBreaks(mark,popetry.getTranslation());
                        translation = replaceStr(strmark, translation, "");
                        tv_popetry_content.setText(translation);
                        break;
                    case R.id.radioButton3:
                        String appreciation = addLineBreaks(mark,popetry.getAppreciation());
                        appreciation = replaceStr(strmark, appreciation, "");
                        tv_popetry_content.setText(appreciation);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Replaces each marker in strs with s, one marker after another across the whole string.
     */
    private String replaceStr(String[] strs, String str, String s) {
        for (String strmark : strs) {
            str = str.replace(strmark, s);
        }
        return str;
    }

    private String addLineBreaks(String[] strs, String str) {
        for (String s : strs) {
            str = str.replace(s, s + "\n");
        }
        return str;
    }
}
