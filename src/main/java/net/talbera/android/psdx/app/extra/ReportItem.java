/*
 * Wraps BaseReportItem, passing every constructor argument except the Screen callback to the
 * superclass; getTitle returns null and show does nothing.
 */
package net.talbera.android.psdx.app.extra;

import net.talbera.android.psdx.BaseReportItem;

public class ReportItem extends BaseReportItem
{
	public ReportItem(Screen callback, String tag, String message, String key, int w, int h, int cancel, int overlap, int align, boolean colored, int command){
		super(tag, message, key, w, h, cancel, overlap, align, colored, command);
	}

	@Override
	public String getTitle(){
		return null;
	}

	public void show(){
		return;
	}
}
