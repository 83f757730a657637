/*
 * Presents two three-column grids of selectable entries, one for videos and one for photos, and
 * hands the selection state of both back to the calling screen. onCreate binds views, then fills
 * the data, then attaches listeners. That order must hold because setListener uses the adapters
 * built in initData. Each entry is a map of string values whose "ifSelect" key flips between
 * "true" and "false" on tap. Pressing OK serializes both whole lists, selected and unselected
 * entries alike, into JSON extras and finishes with RESULT_OK.
 */
package com.android.bdjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bdjy.R;
import com.android.bdjy.adapter.FilterAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.view.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.Log;

public class FilterActivity extends BaseActivity {

    private LinearLayout btn_back;
    private LinearLayout btn_ok;

    private RecyclerView mRvVideo;
    private RecyclerView mRvPhoto;
    private FilterAdapter mVideoFilterAdapter;
    private FilterAdapter mPhotoFilterAdapter;

    /**
     * Raw lists of maps. The same list instances are passed to the adapters through setData and
     * later serialized as they are when OK is pressed.
     */
    private List mVideoList = new ArrayList();
    private List mPhotoList = new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_ok = (LinearLayout) findViewById(R.id.btn_ok);
        mRvVideo = (RecyclerView) findViewById(R.id.rv_videolist);
        mRvPhoto = (RecyclerView) findViewById(R.id.rv_photolist);
    }

    @Override
    protected void initData() {
        // Each RecyclerView needs its own LayoutManager because one manager can be attached to
        // only a single RecyclerView. Both grids use three columns.
        GridLayoutManager mLayoutManagerVideo = new GridLayoutManager(FilterActivity.this, 3);
        GridLayoutManager mLayoutManagerPhoto = new GridLayoutManager(FilterActivity.this, 3);
        mRvVideo.setLayoutManager(mLayoutManagerVideo);
        mRvPhoto.setLayoutManager(mLayoutManagerPhoto);
        // A single decoration object is added to both lists. Its count of 3 equals the span count
        // of the two grid managers above.
        DividerGridItemDecoration decoration = new DividerGridItemDecoration(mContext);
        decoration.setCount(3);
        mRvVideo.addItemDecoration(decoration);
        mRvPhoto.addItemDecoration(decoration);

        mVideoFilterAdapter = new FilterAdapter(mContext);
        mPhotoFilterAdapter = new FilterAdapter(mContext);
        mRvVideo.setAdapter(mVideoFilterAdapter);
        mRvPhoto.setAdapter(mPhotoFilterAdapter);

        // Five fixed sample entries per list. Every value, including the number under "sum", is
        // stored as a string. "ifSelect" starts as "false", so nothing is selected when the screen
        // opens.
        Map videoMap1 = new HashMap();
        videoMap1.put("Id", "1");
        videoMap1.put("imageUrl", "");
        videoMap1.put("title", "架子工课程");
        videoMap1.put("sum", "1089");
        videoMap1.put("ifSelect", "false");
        mVideoList.add(videoMap1);
        Map videoMap2 = new HashMap();
        videoMap2.put("Id", "2");
        videoMap2.put("imageUrl", "");
        videoMap2.put("title", "力工课程");
        videoMap2.put("sum", "889");
        videoMap2.put("ifSelect", "false");
        mVideoList.add(videoMap2);
        Map videoMap3 = new HashMap();
        videoMap3.put("Id", "3");
        videoMap3.put("imageUrl", "");
        videoMap3.put("title", "土工课程");
        videoMap3.put("sum", "1089");
        videoMap3.put("ifSelect", "false");
        mVideoList.add(videoMap3);
        Map videoMap4 = new HashMap();
        videoMap4.put("Id", "4");
        videoMap4.put("imageUrl", "");
        videoMap4.put("title", "精工课程");
        videoMap4.put("sum", "889");
        videoMap4.put("ifSelect", "false");
        mVideoList.add(videoMap4);
        Map videoMap5 = new HashMap();
        videoMap5.put("Id", "5");
        videoMap5.put("imageUrl", "");
        videoMap5.put("title", "架子工课程");
        videoMap5.put("sum", "1089");
        videoMap5.put("ifSelect", "false");
        mVideoList.add(videoMap5);

        // The photo entries repeat the same Id, title and sum values as the video entries but are
        // separate HashMap objects, so a toggle in one grid leaves the other grid's maps
        // unchanged.
        Map photoMap1 = new HashMap();
        photoMap1.put("Id", "1");
        photoMap1.put("imageUrl", "");
        photoMap1.put("title", "架子工课程");
        photoMap1.put("sum", "1089");
        photoMap1.put("ifSelect", "false");
        mPhotoList.add(photoMap1);
        Map photoMap2 = new HashMap();
        photoMap2.put("Id", "2");
        photoMap2.put("imageUrl", "");
        photoMap2.put("title", "力工课程");
        photoMap2.put("sum", "889");
        photoMap2.put("ifSelect", "false");
        mPhotoList.add(photoMap2);
        Map photoMap3 = new HashMap();
        photoMap3.put("Id", "3");
        photoMap3.put("imageUrl", "");
        photoMap3.put("title", "土工课程");
        photoMap3.put("sum", "1089");
        photoMap3.put("ifSelect", "false");
        mPhotoList.add(photoMap3);
        Map photoMap4 = new HashMap();
        photoMap4.put("Id", "4");
        photoMap4.put("imageUrl", "");
        photoMap4.put("title", "精工课程");
        photoMap4.put("sum", "889");
        photoMap4.put("ifSelect", "false");
        mPhotoList.add(photoMap4);
        Map photoMap5 = new HashMap();
        photoMap5.put("Id", "5");
        photoMap5.put("imageUrl", "");
        photoMap5.put("title", "架子工课程");
        photoMap5.put("sum", "1089");
        photoMap5.put("ifSelect", "false");
        mPhotoList.add(photoMap5);

        mVideoFilterAdapter.setData(mVideoList);
        mPhotoFilterAdapter.setData(mPhotoList);
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        mVideoFilterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Map map) {
                // Only the exact string "false" turns into "true". Any other value, including a
                // missing key (String.valueOf gives "null"), is reset to "false". The whole grid
                // is then redrawn so the tapped item shows its new state.
                if ("false".equals(String.valueOf(map.get("ifSelect")))) {
                    map.put("ifSelect", "true");
                } else {
                    map.put("ifSelect", "false");
                }
                mVideoFilterAdapter.notifyDataSetChanged();
            }
        });
        mPhotoFilterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Map map) {
                // Same toggle as in the video grid, applied to the map passed in by the photo
                // adapter and followed by a redraw of the photo grid.
                if ("false".equals(String.valueOf(map.get("ifSelect")))) {
                    map.put("ifSelect", "true");
                } else {
                    map.put("ifSelect", "false");
                }
                mPhotoFilterAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // extras.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                Log.d("选中的数据");
                Intent intent = new Intent();
                // Both lists are sent in full, so the receiver has to pick out the entries whose
                // "ifSelect" is "true". Video data is stored under "videoKey" and photo data under
                // "photoKey".
                intent.putExtra("videoKey", JSONUtil.toJson(mVideoList));
                intent.putExtra("photoKey", JSONUtil.toJson(mPhotoList));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
