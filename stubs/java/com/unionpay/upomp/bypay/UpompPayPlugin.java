/*
 * Reads request tags by regex and echoes five of them back; the static paid flag and trace counter
 * carry over from call to call.
 */
package com.unionpay.upomp.bypay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the UnionPay mobile payment plug-in (UPOMP), a billing service that can't be had
 * here. It takes the signed UpPay request the app got from its server and answers with the
 * plug-in's result document for that order. It answers unpaid unless a test's own call to
 * setPaid(true) says the payment went through.
 */
public class UpompPayPlugin {

	private static boolean paid = false;
	private static int traceNum = 0;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static String pay(String requestXml) {
		String orderId = field(requestXml, "merchantOrderId");
		String orderTime = field(requestXml, "merchantOrderTime");
		// Here a sign tag need only be present and is never verified, whereas UnionPay itself
		// checks the signature.
		boolean signed = requestXml.contains("application=\"UpPay.Req\"") && orderId != null
				&& field(requestXml, "merchantOrderAmt") != null && field(requestXml, "sign") != null;
		StringBuilder rsp = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"UpPay.Rsp\" version=\"1.0.0\">");
		for (String tag : new String[] { "merchantId", "merchantOrderId", "merchantOrderTime", "merchantOrderAmt", "backEndUrl" }) {
			String value = field(requestXml, tag);
			rsp.append('<').append(tag).append('>').append(value == null ? "" : value).append("</").append(tag).append('>');
		}
		if (signed && paid) {
			rsp.append("<cupsQid>").append(orderId).append(orderTime).append("</cupsQid>");
			rsp.append("<cupsTraceNum>").append(String.format("%06d", ++traceNum)).append("</cupsTraceNum>");
			rsp.append("<cupsTraceTime>").append(new SimpleDateFormat("MMddHHmmss").format(new Date())).append("</cupsTraceTime>");
			rsp.append("<cupsRespCode>00</cupsRespCode><respCode>0000</respCode><respDesc>支付成功</respDesc>");
		} else if (signed) {
			rsp.append("<respCode>0001</respCode><respDesc>支付未完成</respDesc>");
		} else {
			rsp.append("<respCode>0002</respCode><respDesc>支付请求无效</respDesc>");
		}
		return rsp.append("</upomp>").toString();
	}

	private static String field(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
