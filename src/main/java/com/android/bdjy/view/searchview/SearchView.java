/*
 * Composite search bar that inflates search_layout and ties an input field, a hot-word grid and a
 * history list to a SQLite history table. A search from the button or keyboard, or a tap on a hot
 * word, saves the word if it is absent and reloads the full history. Typing reloads the history
 * filtered by the current text. mHistory is the list the history adapter shows, so every reload
 * refills it in place and notifies the adapter. Owners register the four callback interfaces to
 * react to search, back, hot-word and history taps.
 */
package com.android.bdjy.view.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bdjy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框：输入框、热词、搜索历史（保存在本机 SQLite 的 records 表）
 */
public class SearchView extends LinearLayout {

    private Context context;
    private EditText et_search;
    private GridView gv_hot;
    private ListView lv_history;
    private TextView tv_clear;

    private RecordSQLiteOpenHelper helper;
    /**
     * Backing list of mHistoryAdapter. It is cleared and refilled, never replaced, so the adapter
     * always sees the same instance.
     */
    private List<String> mHistory = new ArrayList<String>();
    private ArrayAdapter<String> mHistoryAdapter;

    private ICallBack mCallBack;
    private bCallBack mBackCallBack;
    private IHotCallBack mHotCallBack;
    private IHistoryCallBack mHistoryCallBack;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        et_search = (EditText) findViewById(R.id.et_search);
        gv_hot = (GridView) findViewById(R.id.gv_hot);
        lv_history = (ListView) findViewById(R.id.lv_history);
        tv_clear = (TextView) findViewById(R.id.tv_clear);

        helper = new RecordSQLiteOpenHelper(context);
        mHistoryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mHistory);
        lv_history.setAdapter(mHistoryAdapter);
        // Fills the history list once on creation, before any typing.
        queryData("");

        // 搜索按钮、键盘搜索键
        findViewById(R.id.search_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search(et_search.getText().toString().trim());
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME search action and a hardware Enter press. Enter counts only
                // on key-down, so its key-up does not search a second time. Returning true
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // 输入时按输入内容过滤搜索历史
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the text from a history tap also passes through here, so the list then
                // narrows to entries that match the tapped word.
                queryData(s.toString().trim());
            }
        });
        findViewById(R.id.search_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackCallBack != null) {
                    mBackCallBack.BackAciton();
                }
            }
        });
        gv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved word is the adapter's item text, while the callback receives only its
                // position.
                String word = String.valueOf(parent.getItemAtPosition(position));
                insertData(word);
                queryData("");
                if (mHotCallBack != null) {
                    mHotCallBack.HotSearchAciton(position);
                }
            }
        });
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String word = mHistory.get(position);
                // This only fills the input; unlike search, it neither saves the word nor calls
                // mCallBack.
                et_search.setText(word);
                if (mHistoryCallBack != null) {
                    mHistoryCallBack.HistorySearchAciton(word);
                }
            }
        });
        tv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData();
                queryData("");
            }
        });
    }

    /**
     * 搜索：保存到历史，再回调
     */
    private void search(String word) {
        // Input that is empty after trimming does nothing: no history row is added and no callback
        // runs.
        if (word.length() == 0) {
            return;
        }
        insertData(word);
        // Reloads the whole history rather than a filtered view, even though the input still holds
        // the word.
        queryData("");
        if (mCallBack != null) {
            mCallBack.SearchAciton(word);
        }
    }

    /**
     * 热词
     */
    public void setGridList(String[] hotWords) {
        // Each tap on the grid reports an index into this array through IHotCallBack.
        gv_hot.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, hotWords));
    }

    /**
     * 查询搜索历史（新的在前），按输入内容模糊匹配
     */
    private void queryData(String tempName) {
        mHistory.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Results come newest first by id. SQLite's LIKE ignores ASCII case by default, and any %
        // or _ the user types acts as a wildcard. An empty tempName matches every row.
        Cursor cursor = db.rawQuery("select name from records where name like ? order by id desc",
                new String[]{"%" + tempName + "%"});
        while (cursor.moveToNext()) {
            mHistory.add(cursor.getString(0));
        }
        cursor.close();
        mHistoryAdapter.notifyDataSetChanged();
        // The clear control is hidden whenever the shown list is empty, including when a filter
        // matches nothing.
        tv_clear.setVisibility(mHistory.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否已有该记录
     */
    private boolean hasData(String tempName) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id from records where name = ?", new String[]{tempName});
        boolean has = cursor.moveToNext();
        cursor.close();
        return has;
    }

    /**
     * 保存搜索记录（没有才保存）
     */
    private void insertData(String tempName) {
        // A repeated word is not inserted again, so it keeps its first id and position: searching
        // a, then b, then a again lists b above a.
        if (!hasData(tempName)) {
            ContentValues values = new ContentValues();
            values.put("name", tempName);
            helper.getWritableDatabase().insert("records", null, values);
        }
    }

    /**
     * 清空搜索历史
     */
    private void deleteData() {
        // Removes every row. The AUTOINCREMENT counter is kept, so ids assigned later keep rising.
        helper.getWritableDatabase().execSQL("delete from records");
    }

    public void setOnClickSearch(ICallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void setOnClickBack(bCallBack backCallBack) {
        this.mBackCallBack = backCallBack;
    }

    public void setOnClickHotSearch(IHotCallBack mHotCallBack) {
        this.mHotCallBack = mHotCallBack;
    }

    public void setOnClickHistorySearch(IHistoryCallBack mHistoryCallBack) {
        this.mHistoryCallBack = mHistoryCallBack;
    }
}
