/*
 * Robolectric tests of the comments under the "Saisonstart" article: each test opens the article
 * through the drawer, reads the expandable comment list or opens the comment form, and checks what
 * the user sees afterwards. Writing a comment or reply goes through send, which fills the dialog
 * found by its fragment tag and presses OK; reload then pulls the article so the new text can be
 * looked up again. Rows are found by row, which matches the end of a text, so a comment can be
 * found by its body or by its numbered author line. Every user action is followed by host.settle()
 * before anything is asserted.
 */
package com.daltevel.laagersv03;

import static com.daltevel.laagersv03.ArticlesTest.content;
import static com.daltevel.laagersv03.ArticlesTest.openDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.daltevel.laagersv03.Requests.NH_CommentsRequest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 11: the comments under an article, writing, replying, the form's checks (jobs.md J13, J14). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/**
	 * Fragment tag of the comment form; dialog() looks it up and gets null once the form has
	 * closed.
	 */
	private static final String DIALOG = "com.nebelhorn.daltevel.NH_DialogFragment_AddComment";

	/**
	 * JUnit makes a new test instance per test method, so each test starts its own host.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void commentsShowUnderTheArticleWithRepliesCounted() {
		MainActivity a = openDrawerEntry(host, "Saisonstart");
		NH_CustomListView list = (NH_CustomListView) content(a).getView().findViewById(R.id.listView);
		ExpandableListAdapter comments = list.getExpandableListAdapter();
		// The header counts every comment and every reply: with 3 comments and 1 reply the loop
		// adds 1+0, 1+1, 1+0 and the header must read "Kommentare (4)".
		int count = 0;
		for (int g = 0; g < comments.getGroupCount(); g++) {
			// Every group has to be expanded, otherwise the reply rows that row() looks for would
			// not be children of the list.
			assertTrue(list.isGroupExpanded(g));
			count += 1 + comments.getChildrenCount(g);
		}
		assertEquals("Kommentare (" + count + ")", ArticlesTest.text(content(a), R.id.textView_comments));
		// Comments are numbered, so the row ending in "<group count>. Max" is Max's comment and is
		// numbered with the highest number, e.g. "3. Max" with three groups.
		View max = row(list, comments.getGroupCount() + ". Max");
		assertEquals("Super, ich komme!", ((TextView) max.findViewById(R.id.textView3)).getText().toString());
		assertTrue(((TextView) max.findViewById(R.id.textView2)).getText().toString().endsWith(" Uhr"));
		// The reply is the very next row after Max's comment, which shows that it hangs under that
		// comment.
		assertEquals(list.indexOfChild(max) + 1, list.indexOfChild(row(list, "Danke, Max!")));
		// Loading the comments writes a cache file keyed by the article id "101".
		assertTrue(NH_CommentsRequest.getNHCacheFile(a, "101").exists());
	}

	/** Issue 26: unreadable cached comments are loaded anew instead of crashing the article. */
	@Test
	public void unreadableCommentsCacheIsLoadedAnew() throws Exception {
		MainActivity a = host.start();
		File cache = NH_CommentsRequest.getNHCacheFile(a, "101");
		cache.getParentFile().mkdirs();
		// Writes cut-off JSON so the cached comments cannot be read; the test passes only if the
		// article still loads and shows a known comment.
		Files.writeString(cache.toPath(), "{\"comments\":");
		openDrawerEntry(host, "Saisonstart");
		assertNotNull(row(list(a), "Super, ich komme!"));
	}

	@Test
	public void writtenCommentReachesTheBackendAndShowsWhenReloaded() {
		MainActivity a = openDrawerEntry(host, "Saisonstart");
		content(a).getView().findViewById(R.id.button).performClick();
		host.settle();
		// The nanoTime suffix makes the text unique, so the row found after the reload can only be
		// the one this run sent.
		String text = "Wann ist Anpfiff? " + System.nanoTime();

		send(a, "max@example.org", "Max", text);
		assertEquals("Danke, Ihr Kommentar wurde abgegeben.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A successful send closes the form, so its fragment is no longer registered under the
		// tag.
		assertNull(dialog(a));
		reload(a);
		assertNotNull(row(list(a), text));

		// Opening the form again must fill in the email and name sent last time.
		content(a).getView().findViewById(R.id.button).performClick();
		host.settle();
		assertEquals("max@example.org", field(a, R.id.editText_email));
		assertEquals("Max", field(a, R.id.editText_name));
	}

	@Test
	public void replyIsSentWithItsCommentAndShowsUnderIt() {
		MainActivity a = openDrawerEntry(host, "Saisonstart");
		// commentRow also asserts the reply button, so this is Lena's comment row and not a reply
		// quoting the same words.
		View lena = commentRow(list(a), "Gibt es auch Kuchen?");
		lena.findViewById(R.id.button).performClick();
		host.settle();
		String text = "Ja, Marmorkuchen. " + System.nanoTime();

		send(a, "vorstand@example.org", "Vorstand", text);
		reload(a);
		NH_CustomListView list = list(a);
		int group = list.indexOfChild(commentRow(list, "Gibt es auch Kuchen?"));
		int reply = list.indexOfChild(row(list, text));
		assertTrue(reply > group);
		// Every row between the comment and the new reply lacks a reply button, i.e. is a reply
		// row, so the new reply belongs to that comment's group and not to a later one.
		for (int i = group + 1; i < reply; i++) {
			assertTrue(list.getChildAt(i).findViewById(R.id.button) == null);
		}
	}

	@Test
	public void malformedEmailAndEmptyNameAreRefusedAndNothingIsSent() {
		MainActivity a = openDrawerEntry(host, "Saisonstart");
		content(a).getView().findViewById(R.id.button).performClick();
		host.settle();
		// Number of backend requests before the two refused sends; it must not change.
		long served = AppHost.backend.served();

		send(a, "max@example", "Max", "Hallo");
		assertEquals("Die E-Mail-Adresse ist nicht korrekt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		send(a, "max@example.org", "", "Hallo");
		assertEquals("Bitte geben Sie Ihren Namen ein.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After both refusals the form is still open, so the user can correct the input.
		assertTrue(dialog(a).getDialog().isShowing());
		assertEquals(served, AppHost.backend.served());
	}

	/**
	 * Needs the form to be open already; dialog() returns null otherwise and the call fails.
	 */
	private void send(MainActivity a, String email, String name, String comment) {
		View form = dialog(a).getView();
		((EditText) form.findViewById(R.id.editText_email)).setText(email);
		((EditText) form.findViewById(R.id.editText_name)).setText(name);
		((EditText) form.findViewById(R.id.editText_comment)).setText(comment);
		form.findViewById(R.id.button_comment_ok).performClick();
		host.settle();
	}

	/** The user scrolls to the top of the article and pulls: article, body and comments load again. */
	private void reload(MainActivity a) {
		content(a).getView().findViewById(R.id.scrollview).scrollTo(0, 0);
		ArticlesTest.pull(content(a).getView().findViewById(R.id.ptr_layout));
		host.settle();
	}

	private static DialogFragment dialog(MainActivity a) {
		return (DialogFragment) a.getFragmentManager().findFragmentByTag(DIALOG);
	}

	private static String field(MainActivity a, int id) {
		return ((EditText) dialog(a).getView().findViewById(id)).getText().toString();
	}

	private static NH_CustomListView list(MainActivity a) {
		return (NH_CustomListView) content(a).getView().findViewById(R.id.listView);
	}

	/** The comment row (group) whose text is this. */
	private static View commentRow(ViewGroup list, String text) {
		View row = row(list, text);
		assertNotNull(row.findViewById(R.id.button));
		return row;
	}

	/** The shown row with a text that ends with this. */
	private static View row(ViewGroup list, String text) {
		// Only the rows the list currently has as child views are searched, so a row scrolled out
		// of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// textView3 holds the comment body; textView1 is also checked so that author lines
			// such as "3. Max" match by their end.
			for (int id : new int[] {R.id.textView1, R.id.textView3}) {
				TextView view = (TextView) row.findViewById(id);
				if (view != null && view.getText().toString().endsWith(text)) {
					return row;
				}
			}
		}
		// Failing here gives a readable message instead of a null that would fail later.
		throw new AssertionError("no comment row " + text);
	}
}
