/*
 * Shows picked images as square thumbnails, with a final "add" entry drawn as an add-picture icon.
 * Each image is loaded through Util.imgExcute, and the returned bitmap is cached by position in
 * bitmaps so later getView calls reuse it. setData must run before the first getView, because it
 * creates the cache array sized to the list.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ScreenUtils;
import com.sylefen.saas_reconfiguration.commonUtils.album.ImgCallBack;
import com.sylefen.saas_reconfiguration.commonUtils.album.Util;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;

import java.util.List;

public class PostQuestionAdapter extends SchoBaseAdapter<String> {
	
	/**
	 * Holds one slot per list entry, and setData resets it to all null whenever it supplies a new
	 * list.
	 */
	private Bitmap[] bitmaps;
	private Util util = new Util(mContext);
	private int newWidth;
	
	public PostQuestionAdapter(Context context) {
		super(context);
		// Each cell gets a quarter of the screen width.
		this.newWidth = ScreenUtils.getScreenWidth(mContext) / 4;
	}

	@Override
	public void setData(List<String> datas) {
		this.mItemList = datas;
		this.bitmaps = new Bitmap[mItemList.size()];
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.feedback_pic_layout, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.feedback_pic_layout_image);
		view.setTag(imageView);
		
		ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
		// Subtracting the side margins keeps the whole cell at a quarter of the screen. For
		// example, a cell of 270 with 10 on each side gives a 250 by 250 image.
		para.width = newWidth - para.leftMargin - para.rightMargin;
		para.height = para.width;
		imageView.setLayoutParams(para);
		// 最后一张且为添加按钮的存在
		if (position == mItemList.size() - 1 && url.equals("add") ) {
			// Only a final entry reading "add" shows the icon; an "add" anywhere else is loaded
			// like any other entry.
			imageView.setImageResource(R.drawable.icon_addpic_unfocused);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			if (bitmaps[position] == null) {
				util.imgExcute(imageView, new ImgCallBackLisner(position), url);
			} else {
				imageView.setImageBitmap(bitmaps[position]);
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		return view;
	}

	public class ImgCallBackLisner implements ImgCallBack {
		
		int num = 0;
		
		public ImgCallBackLisner(int num) {
			this.num = num;
		}

		@Override
		public void resultImgCall(ImageView iv, Bitmap bm) {
			// The position captured when the listener was created chooses the cache slot, so the
			// bitmap is reused for that position on later binds.
			bitmaps[num] = bm;
			iv.setImageBitmap(bm);
		}
		
	}

}
