/*
 * Checks that isCommentOnSuccess is true only for status 1 with a msg field. Status 0, a missing
 * msg or a null object each give false.
 */
package com.qualatia.tips.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void onlyStatusOneWithAMessageIsSuccess() throws Exception {
		assertTrue(new JsonUtils().isCommentOnSuccess(new JSONObject("{\"status\":1,\"msg\":\"ok\"}")));
		assertFalse(new JsonUtils().isCommentOnSuccess(new JSONObject("{\"status\":0,\"msg\":\"失败\"}")));
		assertFalse(new JsonUtils().isCommentOnSuccess(new JSONObject("{\"status\":1}")));
		// A null object returns false rather than throwing.
		assertFalse(new JsonUtils().isCommentOnSuccess(null));
	}
}
