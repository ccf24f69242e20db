/* Stand-in for the Facebook Android SDK 3 (not served by any registry): the answer to a Graph
 * request; the callers read only the user it carries. */
package com.facebook;

public class Response {
}
