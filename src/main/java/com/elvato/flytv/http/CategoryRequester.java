package com.elvato.flytv.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the channel list of one category; a negative id asks for every category.
 */
public class CategoryRequester extends HttpRequester {

	public ApiResponse requestByCategory(String url, String method, int categoryId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (categoryId >= 0) {
			params.add(new NameValuePair("category_id", categoryId + ""));
		}
		return request(url, method, params);
	}
}
