/*
 * Small working replacement for an async HTTP library's response handler (obfuscated as com.b.a.a.f):
 * it hears a request's status and body; status 0 when no answer came.
 */
package com.b.a.a;

public class f {

	public void a(int statusCode, String content) {
	}
}
