package com.sylefen.saas_reconfiguration.modules.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义的流式布局
 */
public class MyFlowLayout extends ViewGroup {

	public MyFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFlowLayout(Context context) {
		super(context);
	}

	/***
	 * 对子视图进行布局
	 * l - x坐标，t - y坐标
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 父容器的实际可用宽（相对于子视图自身的高宽则是实际的）
		int mViewGroupWidth = this.getMeasuredWidth();

		int mPainterPosX = getPaddingLeft();// 绘制时的x参考
		int mPainterPosY = getPaddingTop();// 绘制时的y参考
		int mRowHeight = 0;// 当前行最高子视图的高（含上下边距）

		final int childCount = getChildCount();// 子视图数
		// Children go left to right inside the padding. A child whose width plus horizontal margins
		// would pass the right padding starts a new row at the left padding.
		for (int i = 0; i < childCount; i++) {
			// 获取布局内的子视图
			View childView = getChildAt(i);
			// 子视图的实际宽高
			int childWidth = childView.getMeasuredWidth();
			// Every child carries MyFlowLayout.LayoutParams: XML inflation supplies them through
			// generateLayoutParams, and addView without params through generateDefaultLayoutParams.
			int childHeight = childView.getMeasuredHeight();
			// 获取子视图的布局参数
			LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
			// 已经描绘的宽度 + 子视图的左边距 + 子视图右边距 > 父视图的可用宽度
			if (mPainterPosX + childWidth + layoutParams.leftMargin+ layoutParams.rightMargin > mViewGroupWidth - getPaddingRight()) {
				mPainterPosX = getPaddingLeft();
				// The next row is lowered by the tallest child of the row before, with its vertical
				// margins.
				mPainterPosY += mRowHeight;
				mRowHeight = 0;
			}
			mRowHeight = Math.max(mRowHeight, layoutParams.topMargin+ childHeight + layoutParams.bottomMargin);

			childView.layout(layoutParams.leftMargin + mPainterPosX, // 左x
					layoutParams.topMargin + mPainterPosY, // 上y
					layoutParams.leftMargin + mPainterPosX + childWidth, // 右x
					layoutParams.topMargin + mPainterPosY + childHeight); // 下y

			mPainterPosX += layoutParams.leftMargin + childWidth+ layoutParams.rightMargin;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 对子视图进行测量
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		
		int childCount = getChildCount();//子视图数
		int childWidth = 0;//子视图宽度
		// The sum of the rows' heights, each row as high as its tallest child with margins.
		int childHeight = 0;//子视图高度
		
		int [] widths=new int[childCount];//子视图宽数组
		int [] heights=new int[childCount];//子视图高数组
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// 子视图的layoutpParam
			LayoutParams layoutParam = (LayoutParams) childView.getLayoutParams();
			widths[i]=childView.getMeasuredWidth()+layoutParam.leftMargin+layoutParam.rightMargin;
			//子视图的实际宽度：子视图测量宽｜ 左边距 |右边距
			childWidth +=childView.getMeasuredWidth()+layoutParam.leftMargin+layoutParam.rightMargin;
			//子视图的实际高度
			heights[i]=childView.getMeasuredHeight()+layoutParam.topMargin+layoutParam.bottomMargin;
		}
		// 获取自身期望的width和height
		int selfWidth = resolveSize(childWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int contentWidth = selfWidth - getPaddingLeft() - getPaddingRight();//子视图可用的宽度

		//期望的容器高度为各行最高子视图的高度之和   如果父容器的内容区域的期望的尺寸宽度childWidth小于期望的selfWidth，那么绘制后的行数就是1，
		//否则的话，只要期望的内容宽大于期望的容器尺寸宽，行数+1，最后取结余的寬的行数即可
		//由于在计算的时候，已经将边距加在一起了，这里就不再单独计算了
		int rows=1;//行数
		int lastWidth=0;//结余的宽度
		int rowHeight=0;//当前行的高度
		// Rows use the same wrap rule as onLayout, against the width inside the padding. Example:
		// widths 40, 50, 30 with 100 inside give 40, 90, then 120 > 100, so rows becomes 2 and the
		// carry is 30.
		for(int i=0;i<widths.length;i++){
			lastWidth+=widths[i];
			if(lastWidth>contentWidth){
				rows++;
				lastWidth=0;
				lastWidth+=widths[i];
				childHeight+=rowHeight;
				rowHeight=0;
			}
			rowHeight=Math.max(rowHeight,heights[i]);
		}
		childHeight+=rowHeight;
		int selfHeight = resolveSize(childHeight + getPaddingBottom() + getPaddingTop(), heightMeasureSpec);//期望的容器高度
		
		setMeasuredDimension(selfWidth, selfHeight);

	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MyFlowLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MyFlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * findViewById searches this layout and all descendants, so the id may match a view that is
	 * not a direct child.
	 */
	public void removeViewById(int id){
		super.removeView(this.findViewById(id));
	}
	
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
		
	}
	
}
