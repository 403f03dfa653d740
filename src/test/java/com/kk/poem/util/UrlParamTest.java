/*
 * Checks StringUtil.setUrlParam. A parameter that is already there is taken out of its place and
 * added at the end with its new value, and the others keep their order. A value is percent-encoded
 * as UTF-8, as with 好诗. When the parameter is already last, as pageSize is, the result looks like
 * a replacement in place.
 */
package com.kk.poem.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The query parameters that the app's request addresses are built with. */
public class UrlParamTest {

    @Test
    public void aParameterSetAgainReplacesItsValueWhereverItStands() {
        String list = "http://forum.example/api/list.do?pageNo=1&sort=2&pageSize=10";
        assertEquals("http://forum.example/api/list.do?sort=2&pageSize=10&pageNo=2",
                StringUtil.setUrlParam(list, "pageNo", "2"));
        assertEquals("http://forum.example/api/list.do?pageNo=1&pageSize=10&sort=3",
                StringUtil.setUrlParam(list, "sort", "3"));
        assertEquals("http://forum.example/api/list.do?pageNo=1&sort=2&pageSize=20",
                StringUtil.setUrlParam(list, "pageSize", "20"));
        assertEquals("http://forum.example/api/list.do?content=%E5%A5%BD%E8%AF%97",
                StringUtil.setUrlParam("http://forum.example/api/list.do", "content", "好诗"));
    }
}
