/*
 * Collects every cookie CEF reports during a visit into a raw list, the shape that
 * BrowserCookie.setCefCookies reads.
 */
package emo.system.browser;

import java.util.ArrayList;
import java.util.List;

import org.cef.callback.CefCookieVisitor;
import org.cef.misc.BoolRef;
import org.cef.network.CefCookie;

public class CookieVisitor implements CefCookieVisitor {

	private List cookies;

	/**<p>Description:get cookies value</p>
	 * @return cookie table
	 */
	public List getCookies(){
		return cookies;
	}
	
	/**
	 * @see org.cef.callback.CefCookieVisitor#visit(org.cef.network.CefCookie, int, int, org.cef.misc.BoolRef)
	 */
	@Override
	public boolean visit(CefCookie cookie, int count, int total, BoolRef del) {
		// The list is created lazily, so getCookies gives null if no cookie was visited; returning
		// true keeps the visit going, and leaving del unset deletes nothing.
		if(cookies==null) cookies = new ArrayList();
		cookies.add(cookie);
		return true;
	}

}
