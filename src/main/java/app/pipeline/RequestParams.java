/*
 * Maps string keys to values of any type for a request, with all of its behaviour inherited from
 * HashMap.
 */
package app.pipeline;

import java.util.HashMap;

public class RequestParams extends HashMap<String, Object> { }
