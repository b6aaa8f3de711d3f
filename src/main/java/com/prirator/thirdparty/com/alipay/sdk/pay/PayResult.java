/*
 * Pulls the resultStatus value out of the raw result string given to the constructor. parse must
 * run before getResultStatus, which returns null until then, and also when the string is empty or
 * has no resultStatus part.
 */
package com.prirator.thirdparty.com.alipay.sdk.pay;

import android.text.TextUtils;

/**
 * 支付宝同步返回的支付结果，格式为 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String rawResult;
	private String resultStatus;

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * 解析结果串；result内可能含有分号，只在下一个键名前的分号处切分
	 */
	public void parse() {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// The lookahead splits only at a semicolon followed by a key, so
		// "resultStatus={9000};memo={a;b}" yields "resultStatus={9000}" and "memo={a;b}".
		String[] resultParams = rawResult.split(";(?=(resultStatus|memo|result)=\\{)");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={") && resultParam.endsWith("}")) {
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.length() - 1);
			}
		}
	}

	/**
	 * 交易状态码："9000"支付成功，"8000"结果确认中，其余为失败或取消
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
