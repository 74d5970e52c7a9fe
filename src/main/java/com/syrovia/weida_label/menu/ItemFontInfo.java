/*
 * Draws one list row for a font and picks one of three layouts from its
 * FontManager.FontStatusInfo. A missing status or NotAvailable shows a download button,
 * IsDownloading shows a progress bar with the downloaded size and percent, and any other state
 * shows the value area. setFontStatus stores the status and then redraws, and initView reads the
 * status again on every bind. The row itself never takes clicks; only its download button does.
 */
package com.syrovia.weida_label.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzFile;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weida_label.manager.FontManager;

@SuppressLint("InflateParams")
public class ItemFontInfo extends ItemBase {

	/**
	 * Null means no status yet. initView treats null like NotAvailable but attaches no download
	 * click handler.
	 */
	protected FontManager.FontStatusInfo	fontStatus;

	/**
	 * A View visibility constant applied as-is to the trailing icon on every bind; the shorter
	 * constructors pass GONE.
	 */
	public int								endVisibility;

	public ItemFontInfo(int resId) {
		this(null, resId, View.GONE);
	}

	public ItemFontInfo(CharSequence name) {
		this(name, View.GONE);
	}

	public ItemFontInfo(CharSequence name, int endVisibility) {
		this(null, name, endVisibility);
	}

	public ItemFontInfo(Object iconId, Object name, int endVisibility) {
		super(iconId, name);
		this.endVisibility = endVisibility;
	}

	public FontManager.FontStatusInfo getFontStatus() {
		return fontStatus;
	}

	public void setFontStatus(FontManager.FontStatusInfo fontStatus) {
		this.fontStatus = fontStatus;

		// The field is assigned before refreshView, inherited from ItemBase, is called, so any
		// redraw it triggers already sees the new status.
		refreshView();
	}

	@Override
	protected boolean isClickable() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View initView(View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; only a missing one is inflated, and it is not
		// attached to parent.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_fontinfo_ios, null);
		}

		ImageView imageBegin = (ImageView) convertView.findViewById(R.id.listitem_icon_begin);
		TextView textName = (TextView) convertView.findViewById(R.id.listitem_name);
		ImageView imageEnd = (ImageView) convertView.findViewById(R.id.listitem_icon_end);

		// A view without listitem_name cannot be bound, so null is returned in its place.
		if (textName == null) {
			convertView = null;
		} else {
			// Only the available branch sets this to true, and it decides the name's text color
			// below.
			boolean isAvailable = false;
			imageBegin.setVisibility(DzView.setViewContent(imageBegin, beginIcon) ? View.VISIBLE : View.GONE);

			DzView.setViewContent(textName, getShownName());

			if (fontStatus == null || fontStatus.fontStatus == FontManager.FontStatus.NotAvailable) {
				convertView.findViewById(R.id.listitem_value).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_progressbar).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_progressinfo).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_sep).setVisibility(View.VISIBLE);
				View downloadView = convertView.findViewById(R.id.listitem_download);
				downloadView.setVisibility(View.VISIBLE);
				if (fontStatus != null) {
					// The handler reads the fontStatus field when clicked, not when bound, so it
					// downloads from whatever status the item holds at that moment.
					downloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FontManager.downloadFont(fontStatus.fontInfo);
						}
					});
				}
			} else if (fontStatus.fontStatus == FontManager.FontStatus.IsDownloading) {
				convertView.findViewById(R.id.listitem_value).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_sep).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_download).setVisibility(View.GONE);
				// The IsDownloading state is expected to arrive as a DownloadingInfo; the cast
				// gives access to percent and downloaded.
				FontManager.DownloadingInfo downloadingInfo = (FontManager.DownloadingInfo) fontStatus;
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.listitem_progressbar);
				progressBar.setVisibility(View.VISIBLE);
				// Example: a percent of 42 sets the bar's progress to 42 and the label to "42%".
				// DzFile.getShownSize formats the downloaded amount.
				progressBar.setProgress(downloadingInfo.percent);
				convertView.findViewById(R.id.listitem_progressinfo).setVisibility(View.VISIBLE);

				((TextView) convertView.findViewById(R.id.listitem_downloaded)).setText(DzFile.getShownSize(downloadingInfo.downloaded));
				((TextView) convertView.findViewById(R.id.listitem_percent)).setText(downloadingInfo.percent + "%");
			} else {
				isAvailable = true;
				convertView.findViewById(R.id.listitem_progressbar).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_progressinfo).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_download).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_value).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.listitem_sep).setVisibility(View.VISIBLE);
			}

			// Available fonts get the normal foreground color; missing and downloading fonts show
			// their name in the list value color.
			textName.setTextColor(textName.getResources().getColor(isAvailable ? R.color.foreground_on_light : R.color.iOS_listValueColor));

			imageEnd.setVisibility(endVisibility);
		}
		return convertView;
	}
}
