/*
 * Shows a screen with a blurred background that lists categories fetched from the server as
 * expandable groups of subcategories, and returns the tapped subcategory to the caller. onCreate
 * wires the back button and the list, then starts loadCategories. The success callback of
 * loadCategories stores the parsed CategoryList and attaches the adapter. The child-click handler
 * reads that same stored list by group and child position, so a tap does nothing until a load has
 * succeeded. Selecting an item, the back button and the back key all close the screen with the
 * same exit animation pair.
 */
package com.baozi.bangbangtang.post;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CategoryList;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.util.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
*@Description 选择分类界面
*/
public class BBTSelectClassifyActivity extends BaseActivity
{
	/**
	 * Result code set on a successful pick, so the caller's onActivityResult must compare against
	 * this value rather than RESULT_OK.
	 */
	public static int RESULT_CODE_SELECTED = 12;
	/**
	 * Boolean extra read in onCreate; it defaults to false when the caller leaves it out.
	 */
	public static final String RECOMMEND_STATE_EXTRA = "recommend_state";
	/**
	 * Extra holding the level-one and level-two names joined by a comma; for example, names "A"
	 * and "B" give "A,B".
	 */
	public static String CLASSIFY_EXTRA = "classify";
	public static String CATEGORY_ID_EXTRA = "categoryId";
	
    private TextView backButton;
    private ExpandableListView classifyListView;
    private CategoryExpandableAdapter adapter;//分类列表适配器
    /**
     * Stays null until loadCategories parses a successful reply, and the click handler relies on
     * that to ignore taps made before data arrives.
     */
    private CategoryList categoryList;
    private boolean recommendState;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_classify);
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000"))
                .setBackground(BBTSelectClassifyActivity.this);
        
        recommendState = this.getIntent().getBooleanExtra(RECOMMEND_STATE_EXTRA, false);
        
        backButton = (TextView) this.findViewById(R.id.bbt_select_classify_actionbar_back);
        backButton.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                finish();
                // overridePendingTransition is called right after finish so that the custom
                // animation replaces the default exit transition.
                overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
            }
        });
        
        classifyListView=(ExpandableListView) findViewById(R.id.bbt_select_classify_listview);
        loadCategories(recommendState);
        // Group and child positions index straight into categoryList in the order the adapter
        // received it, so the adapter must not reorder groups or children.
        classifyListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (BBTSelectClassifyActivity.this.categoryList != null) {
					Intent intent = new Intent();
					intent.putExtra(BBTSelectClassifyActivity.CLASSIFY_EXTRA, 
							categoryList.categoryList.get(groupPosition).subCategory.get(childPosition).categoryNameL1
							    +","+categoryList.categoryList.get(groupPosition).subCategory.get(childPosition).categoryNameL2);
					intent.putExtra(BBTSelectClassifyActivity.CATEGORY_ID_EXTRA, 
							categoryList.categoryList.get(groupPosition).subCategory.get(childPosition).categoryId);
					BBTSelectClassifyActivity.this.setResult(BBTSelectClassifyActivity.RESULT_CODE_SELECTED, 
							intent);
					finish();
					overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
				}
				// Returning false reports the click as unhandled, so the list's default
				// child-click behaviour still runs.
				return false;
			}
        });
    }
    
    private void loadCategories(boolean recommend) {
    	this.showLoading(true);
    	JSONObject params = new JSONObject();
    	try {
			// The request body asks for categories of type "bbt,user"; if put fails, the request
			// is still sent with an empty body.
			params.put("type", "bbt,user"); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	HttpRequestManager.getInstance().postRequest(ApiUrls.getCategoryListUrl(), params, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				BBTRespondData data = (BBTRespondData) response;
				// The progress view is dismissed before errno is checked, so it clears even for a
				// failed or empty reply.
				BBTSelectClassifyActivity.this.dismissProgress();
				// Only errno "0" with a non-null payload is parsed; any other reply leaves
				// categoryList unchanged and the list without an adapter.
				if (data.errno.equals("0") && data.data !=null) {
					categoryList = GsonHelper.getGson().fromJson(data.data, CategoryList.class);
					if (categoryList != null) {
						adapter = new CategoryExpandableAdapter(BBTSelectClassifyActivity.this, categoryList.categoryList);
						classifyListView.setAdapter(adapter);
					}
				}
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// On error only the loading view is cleared, with no retry or message, and taps
				// stay ignored because categoryList remains null.
				BBTSelectClassifyActivity.this.dismissProgress();
			}
		});
    }

    @Override
    public void onBackPressed()
    {
        // The back key finishes with the same exit animation as the on-screen back button instead
        // of the default transition.
        finish();
        overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
    }
}
