/*
 * Bottom-anchored, full-width dialog that lets the user pick one entry from a wheel and reports it
 * through SizeSelectListener. Callers set the items, the starting index and the listener before
 * calling show(). show() then loads the wheel, because the wheel view is only looked up in
 * onCreate, which runs during the first show. Pressing OK returns the selected text and its index
 * and then closes the dialog.
 */
package com.baozi.bangbangtang.newusercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.thirdparty.WheelView;

import java.util.List;

public class SizeSelectDialog extends Dialog {
    private WheelView wheelView;
    private TextView okButton;
    private int selectedIndex;
    private List<String> items;
    private SizeSelectListener listener;

    public SizeSelectDialog(@NonNull Context context) {
        this(context, R.style.quick_option_dialog);
    }

    public SizeSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initContentView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.BOTTOM);
        Display display  =  this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp  =  this.getWindow().getAttributes();
        // Sets the window width to the full display width in pixels, so the bottom panel spans the
        // screen.
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        initViews();
    }

    private void initViews() {
        okButton = (TextView)findViewById(R.id.bbt_size_select_menu_ok);
        wheelView = (WheelView)findViewById(R.id.bbt_size_select_menu_view);
        wheelView.setOffset(2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the OK button does nothing, and it does not dismiss the
                // dialog either.
                if(listener!=null) {
                    String selectItem = wheelView.getSeletedItem();
                    int index = wheelView.getSeletedIndex();
                    listener.onSelected(selectItem, index);
                    SizeSelectDialog.this.dismiss();
                }
            }
        });
    }

    private void initContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.bbt_size_menu, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    public void setItems(List<String> items){
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    public void setSelectListener(SizeSelectListener listener){
        this.listener = listener;
    }

    @Override
    public void show() {
        // super.show() comes first so that onCreate has run and wheelView is not null when it is
        // used below.
        super.show();
        // With no items set, the wheel keeps its earlier content. selectedIndex is 0 unless
        // setSelectedIndex was called.
        if(items!=null && items.size()>0){
            wheelView.setItems(items);
            wheelView.setSeletion(selectedIndex);
        }
    }

    public interface SizeSelectListener{
        public void onSelected(String item, int index);
    }
}
