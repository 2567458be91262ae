package com.elvato.flytv.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the channel list of a category (SplashActivity asks with -1, for all of them).
 */
public class CategoryRequester extends HttpRequester {

	public ApiResponse requestByCategory(String url, String method, int categoryId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("category_id", categoryId + ""));
		return request(url, method, params);
	}
}
