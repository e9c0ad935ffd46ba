/*
 * Integration tests that start the example webapp once for the whole class on a TomcatRunner and
 * check its pages over HTTP: paging of the list view, upload validation, AJAX results, and which
 * URLs are answered from a page or fragment cache. All tests share one server and the controller's
 * single counter, so each caching test compares answers with each other rather than with fixed
 * numbers.
 */
package com.github.velmeren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.github.velmeren.launcher.TomcatRunner;

/**
 * Requests the pages of example/webapp, served by TomcatBootstrap.
 */
public class ExampleWebappTest {

	private static TomcatRunner tomcat;

	/**
	 * Runs once before all tests; the runner's constructor returns only after the port accepts
	 * connections.
	 */
	@BeforeClass
	public static void start() throws Exception {
		tomcat = new TomcatRunner("example/webapp");
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
	}

	@Test
	public void listPageShowsTheRequestedPage() {
		String page = tomcat.get("/list?pager.offset=3&pager.size=3");
		assertTrue(page, page.contains("pager: first=3 max=3"));
		// Item 3 is at index 2, just before offset 3, and item 7 is at index 6, just past the page
		// end 3+3, so neither may appear.
		assertFalse(page.contains("item 3"));
		assertTrue(page.contains("<li>item 4</li>") && page.contains("<li>item 6</li>"));
		assertFalse(page.contains("item 7"));
		// PagerTag builds jump links as page times size: the first page gives offset 0, and
		// ceil(7/3)=3 pages puts the last page at index 2, offset 2*3=6.
		assertTrue(page.contains("<a href=\"list?pager.offset=0&pager.size=3\">first page (1)</a>"));
		assertTrue(page.contains("<a href=\"list?pager.offset=6&pager.size=3\">last page (3)</a>"));
		assertTrue(page.contains("Items (from i18n/a)") && page.contains("The end (from i18n/b)"));
		assertTrue(page.contains("site: velmeren example"));

		// Unparsable values fall back to offset 0 and size 10, so all seven items fit on one page.
		page = tomcat.get("/list?pager.offset=x&pager.size=y");
		assertTrue(page, page.contains("pager: first=0 max=10"));
		assertTrue(page.contains("item 1") && page.contains("item 7"));
	}

	@Test
	public void uploadStoresAGoodFileAndAnswersErrors() {
		// One good upload and three rejections; a rejection's body is the JSON error list, with
		// one field/message entry per failed check.
		assertEquals("note.txt: hello", upload(file("note.txt", "hello")));
		assertEquals("[{\"field\":\"file\",\"message\":\"only .txt files\"}]", upload(file("note.exe", "hello")));
		// An empty file named .txt passes the suffix and size checks and fails only the emptiness
		// check.
		assertEquals("[{\"field\":\"file\",\"message\":\"a file is required\"}]", upload(file("empty.txt", "")));
		// a text field of that name, as the editor sees it: no file
		assertEquals("[{\"field\":\"file\",\"message\":\"a file is required\"}]", upload(""));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ajaxAnswersTheValueOrTheError() {
		// The JSON Result is read as a map, so success comes back as a Boolean and subject as the
		// Integer 42.
		Map<String, Object> result = tomcat.rest.getForObject(tomcat.url("/ajax/double?value=21"), Map.class);
		assertEquals(true, result.get("success"));
		assertEquals(42, result.get("subject"));

		result = tomcat.rest.getForObject(tomcat.url("/ajax/double?value=x"), Map.class);
		assertEquals(false, result.get("success"));
		Map<String, Object> error = (Map<String, Object>) result.get("error");
		// The description is the exception's simple class name followed by its message.
		assertEquals("NumberFormatException: For input string: \"x\"", error.get("description"));
	}

	@Test
	public void pageCachingCachesOnlyTheFilterUrls() {
		// A cached URL must give the same count twice; the uncached URL must differ, since each
		// real call raises the counter.
		assertEquals(tomcat.get("/cached/count"), tomcat.get("/cached/count"));
		assertNotEquals(tomcat.get("/uncached/count"), tomcat.get("/uncached/count"));
	}

	@Test
	public void cachingHeadersAreSent() {
		// The first answer must carry an ETag and a positive Last-Modified, and a second request
		// must return the same body.
		ResponseEntity<String> first = tomcat.rest.getForEntity(tomcat.url("/headers"), String.class);
		assertNotNull(first.getHeaders().getETag());
		assertTrue(first.getHeaders().getLastModified() > 0);
		assertEquals(first.getBody(), tomcat.get("/headers"));
	}

	@Test
	public void blankPageVariantCaches() {
		// Equal bodies show that the blank URL was served from the cache the second time.
		assertEquals(tomcat.get("/blank"), tomcat.get("/blank"));
	}

	@Test
	public void fragmentIsCachedInsideAnUncachedPage() {
		// The page renders the counter itself, so it changes on each call, while the text from the
		// fragment: marker onward must stay the same.
		String first = tomcat.get("/fragment");
		String second = tomcat.get("/fragment");
		assertNotEquals(first, second);
		assertEquals(part(first), part(second));
	}

	private static String part(String page) {
		// Cuts the page at its first fragment: marker; without the marker indexOf gives -1 and
		// substring throws.
		return page.substring(page.indexOf("fragment:"));
	}

	private static ByteArrayResource file(String name, String content) {
		// ByteArrayResource has no file name by default; overriding getFilename makes RestTemplate
		// send the part as a file with that name.
		return new ByteArrayResource(content.getBytes()) {
			@Override
			public String getFilename() {
				return name;
			}
		};
	}

	/**
	 * Posts a single multipart part named file; a String argument is sent as a plain text field
	 * instead of a file.
	 */
	private static String upload(Object file) {
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
		parts.add("file", file);
		return tomcat.rest.postForObject(tomcat.url("/upload"), parts, String.class);
	}
}
