// Stand-in for the Hyphenate chat SDK: callback of an operation such as login.
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
