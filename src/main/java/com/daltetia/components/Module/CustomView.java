/*
 * A compound form view: it inflates custom_layout into itself, labels two text fields from the
 * label1 and label2 XML attributes, and on a button click hands the trimmed field texts to a
 * registered callback.
 */
package com.daltetia.components.Module;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetia.R;

public class CustomView extends RelativeLayout {
  private static final String text1 = "测试1";
  private static final String text2 = "测试2";
  private TextView tv1;
  private TextView tv2;
  private EditText edt1;
  private EditText edt2;
  private Button btn;

  private Context context;

  public CustomView(Context context) {
    this(context, null);
  }

  /**
   * Setup lives here, after the chain to the three-argument constructor, so the views are inflated
   * before the label and click code use them; the one-argument constructor reaches it too.
   */
  public CustomView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    // Must be set before initView, which inflates with this context.
    this.context = context;
    initView();
    initData(attrs);
    initbtnClick();

  }

  public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 抽象接口
   */
  public interface CustomCallBack {
    void onclick(View view, String edt1, String edt2);
  }

  /**
   * 点击回调接口
   */
  private CustomCallBack customCallBack;

  /**
   * 设置点击回调接口
   */
  public void setCustomCallBack(CustomCallBack customCallBack) {
    this.customCallBack = customCallBack;
  }

  /**
   * 点击回调
   */
  private void initbtnClick() {
    btn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // With no callback registered, a click does nothing.
        if (customCallBack != null) {
          //调用接口CustomCallBack中的点击事件
          String text1 = edt1.getText().toString().trim();
          String text2 = edt2.getText().toString().trim();
          customCallBack.onclick(v, text1, text2);
        }
      }
    });
  }

  /**
   * 传入自定义属性
   */
  private void initData(AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customView);
    if (ta != null) {
      // A missing attribute falls back to the default label.
      String text1 = ta.getString(R.styleable.customView_label1);
      String text2 = ta.getString(R.styleable.customView_label2);
      // A full-width colon is appended either way: label1 "Name" shows as "Name：", and a missing
      // label1 shows the default text1 followed by the colon.
      tv1.setText((text1 == null ? CustomView.text1 : text1) + "：");
      tv2.setText((text2 == null ? CustomView.text2 : text2) + "：");
      ta.recycle();
    }
  }

  /**
   * 1.布局实现
   * 2.获取控件实例
   */
  private void initView() {//初始化视图，获取控件实例
    //绑定布局
    LayoutInflater.from(context).inflate(R.layout.custom_layout, this, true);
    //初始化
    tv1 = findViewById(R.id.tv1);
    tv2 = findViewById(R.id.tv2);
    edt1 = findViewById(R.id.edt1);
    edt2 = findViewById(R.id.edt2);
    btn = findViewById(R.id.btn);
  }
}
