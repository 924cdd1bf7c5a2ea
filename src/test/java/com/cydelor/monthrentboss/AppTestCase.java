package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.cydelor.monthrentboss.component.CopyAssetsToSDCard;
import com.cydelor.monthrentboss.utils.ConstantUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Shared set-up of the app's tests: the backend replacement runs, fresh, for each test, and the
 * screens are driven through their own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startBackend() throws Exception {
		// Each test gets fresh server data, so changes to rows don't leak between tests.
		BackendServer.start();
		// The app keeps its session in static fields; each test starts as a fresh launch would.
		ConstantUtils.loginBean = null;
		// The city a fresh launch starts with.
		ConstantUtils.cityId = "510100";
		ConstantUtils.cityName = "成都";
		ConstantUtils.JPushCityName = null;
		ConstantUtils.registerId = null;
		ConstantUtils.roomIsAlter = false;
		AddStaffActivity.isEditer = false;
		MyMessageActivity.isLoading = false;
	}

	@After
	public void stopBackend() {
		BackendServer.stop();
		// Routes are restored after the server stops, so the next test sees the originals.
		routes().putAll(replaced);
		replaced.clear();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds from now.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the main-thread work posted so far, such as AsyncTask results; the sleep lets
			// background threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Waits for the given toast text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so it is kept here for the caller.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Starts a screen as the app would, with the given intent. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the screen through create, start and resume, as the launcher would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Logs in through the login screen and returns the intent of the main screen it opens. */
	protected static Intent login(String mobile, String password) throws Exception {
		LoginActivity activity = open(LoginActivity.class);
		type(activity, R.id.etAccount, mobile);
		type(activity, R.id.etPwd, password);
		activity.findViewById(R.id.btnLogin).performClick();
		Intent intent = waitForStarted(activity);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the app as its launcher icon does (splash screen: push service, city database) and waits for the login screen. */
	protected static void startApp() throws Exception {
		// The splash screen must hand over to the login screen.
		assertEquals(LoginActivity.class.getName(), waitForStarted(open(LoadingActivity.class)).getComponent().getClassName());
	}

	/** Puts the bundled database into the cache folder, as the first start does. */
	protected static void copyDatabase() throws Exception {
		// -1 until the callback fires; a 0 from a failed copy ends in a timeout.
		final int[] result = {-1};
		new CopyAssetsToSDCard(RuntimeEnvironment.getApplication(), "db", "", i -> result[0] = i).execute();
		waitFor(() -> result[0] == 1);
	}

	/** A phone with its SD card mounted (Robolectric's is out until put in) and an empty media store. */
	protected static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The static lists outlive a test, so each test starts with an empty store.
		MediaStoreStandIn.files.clear();
		MediaStoreStandIn.cursors.clear();
		// Registered under the real media store authority, so the app's queries reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/**
	 * The phone's media store, as far as the camera and the gallery need it: the platform has it index the camera's output
	 * file (the app targets SDK 22; arg: its path), and the gallery's pictures are its rows (media id i + 1 is files[i]), looked up
	 * by their Uri or by "_id=?"; cursors are the lookups' answers.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		static final List<String> files = new ArrayList<String>();
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		/** Indexes a file; its content:// Uri. */
		static Uri add(File file) {
			files.add(file.getPath());
			// The id is the new list size, so the first file gets id 1 and files[id - 1] finds it
			// again.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		}

		/** The file of a content:// Uri. */
		static File file(Uri uri) {
			// An id that was never added throws.
			return new File(files.get((int) ContentUris.parseId(uri) - 1));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The new file's Uri goes back under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// Every answer is kept in cursors, empty ones too.
			cursors.add(cursor);
			// With "_id=?" the id is args[0], otherwise the Uri's last segment; a non-numeric id
			// throws.
			int id = Integer.parseInt(args != null ? args[0] : uri.getLastPathSegment());
			// An unknown id gives an empty cursor, e.g. 99 with one file indexed.
			if (id > 0 && id <= files.size()) {
				cursor.addRow(new Object[] {files.get(id - 1)});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a small real JPEG, as the camera or the crop tool saves it. */
	protected static void writeJpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		// ImageIO.write returns false when it has no writer for the format.
		assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file));
	}

	// ---- views ----

	/** Types the text into the screen's field (replacing what it holds). */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text a view shows, found by id under view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text a view of the screen shows. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's view shows the text. */
	protected static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(() -> text.equals(text(activity, id)));
	}

	/** The popup window shown last. */
	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Checks that the screen has finished and hands its result back to the screen that started it with request. */
	protected static void answer(Activity asker, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's result code and intent go back to the asker as the request's
		// answer.
		shadowOf(asker).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	// ---- lists ----

	/** The data rows a list shows (without an XListView's header and footer). */
	protected static int rows(ListView list) {
		// An XListView has one header and one footer, so a list of 5 rows counts 7.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list shows count data rows. */
	protected static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(() -> rows(list) == count);
	}

	/** Waits until the screen's list shows count data rows, and returns the list. */
	protected static ListView waitForList(Activity activity, int listId, int count) throws Exception {
		ListView list = activity.findViewById(listId);
		waitForRows(list, count);
		return list;
	}

	/** Shows a tab and waits until its list, (re)loaded, shows count data rows. */
	protected static ListView tab(Activity activity, int tabId, int listId, int count) throws Exception {
		activity.findViewById(tabId).performClick();
		waitForAnswer();
		return waitForList(activity, listId, count);
	}

	private static int headers(AbsListView list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** The view of data row i of a list or grid, as it draws it (an XListView's header comes first). */
	protected static View row(AbsListView list, int i) {
		// Adapter positions count the header, so data row 0 is position 1 in an XListView.
		return list.getAdapter().getView(i + headers(list), null, list);
	}

	/** Taps data row i of a list or grid, as a person would. */
	protected static void tapRow(AbsListView list, int i) {
		// The position counts the header; the id passed is the data row.
		list.performItemClick(row(list, i), i + headers(list), i);
	}

	/** The "load more" footer of an XListView. */
	protected static View footer(ListView list) {
		// The footer is always the last adapter position.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	/** Drags the list down from its top and lets go. */
	protected static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Moves from y 10 to 200 and then 400 grow the header by 105 px and then to 216 px, which
		// must pass the content height to refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		// Letting go at the last position decides between refreshing and folding the header away.
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The names the rows of a city or business area chooser show. */
	protected static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.text_website_name));
		}
		return names;
	}

	/** Taps the chooser's row showing name (its row layout takes the tap). */
	protected static void tapRow(ListView list, String name) {
		int position = rowNames(list).indexOf(name);
		assertTrue("no row " + name, position >= 0);
		// The chooser listens on the row layout, so performItemClick would do nothing here.
		list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_parent_layout).performClick();
	}

	/** In the city chooser the screen started with request, taps the rows showing names in turn and hands the choice back. */
	protected static void chooseCity(Activity asker, Intent request, String... names) {
		ChooseCityActivity chooser = open(ChooseCityActivity.class, request);
		ListView list = chooser.findViewById(R.id.listView);
		for (String name : names) {
			tapRow(list, name);
		}
		answer(asker, request, chooser);
	}

	/** In the staff picker the screen started with request, taps 张小明 (the first landlord's staff member) and hands him back. */
	protected static MyStaffActivity pickStaff(Activity asker, Intent request) throws Exception {
		assertEquals(MyStaffActivity.class.getName(), request.getComponent().getClassName());
		MyStaffActivity staff = open(MyStaffActivity.class, request);
		ListView list = waitForList(staff, R.id.listView, 1);
		assertEquals("张小明", text(row(list, 0), R.id.tvName));
		tapRow(list, 0);
		answer(asker, request, staff);
		return staff;
	}

	/** Taps the search box, types the words and presses the keyboard's search key. */
	protected static void search(EditText box, String words) {
		box.requestFocus();
		// Robolectric keeps an activity's focused view apart from the view tree.
		shadowOf((Activity) box.getContext()).setCurrentFocus(box);
		box.setText(words);
		// IME_ACTION_SEARCH is what the keyboard's search key sends.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Whether an XListView shows its refresh header busy. */
	protected static boolean refreshing(ListView list) {
		// The header is adapter position 0; its progress bar shows only while refreshing.
		return list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}

	/** Pulls the list down while the server fails path (HTTP 404): the list shows the error and ends its refresh. */
	protected static void pullDownFails(ListView list, String path) throws Exception {
		// null removes the route, so the server answers HTTP 404.
		serverAnswers(path, null);
		// Cleared so an earlier identical toast can't satisfy the wait.
		ShadowToast.reset();
		pullDown(list);
		// Letting go starts the refresh at once, before any answer.
		assertTrue(refreshing(list));
		waitForToast("远程服务器异常");
		assertFalse(refreshing(list));
		// The route is restored right away and dropped from replaced, so @After won't put it back
		// again.
		routes().put(path, replaced.remove(path));
	}

	/** Waits until the loading dialog the screens show while they ask the server is gone. */
	protected static void waitForAnswer() throws Exception {
		// No dialog shown yet counts as answered.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- server data ----

	/** The routes of the backend replacement that a test has replaced, with what they were. */
	private static final Map<String, Object> replaced = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	private static Map<String, Object> routes() {
		// The server's live route map, so changes apply to the next request.
		return (Map<String, Object>) ReflectionHelpers.getStaticField(BackendServer.class, "ROUTES");
	}

	/** Until the test ends, the server answers path with the JSON, or with HTTP 404 for null, as a faulty server would. */
	protected static void serverAnswers(String path, final String json) {
		if (!replaced.containsKey(path)) {
			// Only the first original is kept, so repeated replacements still restore the real
			// route.
			replaced.put(path, routes().get(path));
		}
		if (json == null) {
			routes().remove(path);
		} else {
			// Every request gets the same JSON, parsed with its keys in the given order.
			routes().put(path, (Function<Object, JSONObject>) r -> JSON.parseObject(json, Feature.OrderedField));
		}
	}

	/** Has the image hosts serve the bytes at path, as if they had been uploaded there. */
	@SuppressWarnings("unchecked")
	protected static void serveFile(String path, byte[] bytes) {
		((Map<String, byte[]>) ReflectionHelpers.getStaticField(BackendServer.class, "files")).put(path, bytes);
	}

	/** GETs a URL as a plain HTTP client would, without the app's session. */
	protected static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status but 200 fails the test.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The row of kind in the server's data whose key is value. */
	protected static JSONObject rowOf(String kind, String key, String value) {
		for (Object row : BackendServer.state().getJSONArray(kind)) {
			if (value.equals(((JSONObject) row).getString(key))) {
				return (JSONObject) row;
			}
		}
		fail("no " + kind + " row with " + key + " " + value);
		// Never reached, since fail throws.
		return null;
	}
}
