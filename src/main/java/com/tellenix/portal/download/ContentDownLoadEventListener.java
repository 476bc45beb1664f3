/*
 * Callbacks a download reports through: a progress percentage while bytes arrive, then either
 * completion or an error.
 */
package com.tellenix.portal.download;

import java.util.EventListener;

public interface ContentDownLoadEventListener extends EventListener {

	// ダウンロード
	void onDownloadDownloading(int progress);
	
	// ダウンロード完了
	void onDownloadDownloadComplete();
	
	// ダウンロードエラー
	void onDownloadDownloadError();
}
