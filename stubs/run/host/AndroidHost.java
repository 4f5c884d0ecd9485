package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Android device that runs the app, under Robolectric. It does the host's part
 * and no more: it launches the launcher activity as Android's launcher does, starts each activity
 * that the app asks for (resolving actions through the manifest), hosts the current tab's page,
 * lets the app's pending work and time pass, and prints the screen on top: its activity, its
 * texts and any dialog. What the user does comes from standard input, one command a line:
 * <pre>
 *   click TEXT|ID    type ID TEXT    scroll ID    tab LABEL    back    launch    wait MILLIS    quit
 * </pre>
 * It is not part of the test run: stubs/start runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidHost
{
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private ActivityController<? extends Activity> tabPage;

	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(AndroidHost.class);
		for (Failure failure : result.getFailures())
		{
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		launch();
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null; )
		{
			String[] words = line.trim().split("\\s+", 3);
			String rest = line.trim().substring(words[0].length()).trim();
			System.out.println("> " + line.trim());
			try
			{
				if (!command(words, rest))
				{
					return;
				}
			}
			catch (RuntimeException e)
			{
				System.out.println("!! " + e);
				continue;
			}
			settle();
			print();
		}
	}

	/** Does what the user asked; false once the user quits. */
	private boolean command(String[] words, String rest) throws Exception
	{
		switch (words[0])
		{
			case "click":
				View target = find(rest);
				if (!target.isEnabled())
				{
					// A phone ignores a touch on a disabled view.
					System.out.println("!! " + rest + " is disabled");
					break;
				}
				target.performClick();
				break;
			case "type":
				((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
				break;
			case "scroll":
				// A drag that moves the page and comes to rest at its bottom.
				View page = find(rest);
				page.scrollTo(0, 1);
				page.scrollTo(0, Math.max(0, (Integer) ReflectionHelpers.callInstanceMethod(View.class, page, "computeVerticalScrollRange")
					- (Integer) ReflectionHelpers.callInstanceMethod(View.class, page, "computeVerticalScrollExtent")));
				break;
			case "tab":
				showTab(rest);
				break;
			case "back":
				if (dialog() != null)
				{
					dialog().onBackPressed();
				}
				else
				{
					top().onBackPressed();
				}
				break;
			case "launch":
				// The app's icon tapped again: its screens are gone, its data stays.
				if (tabPage != null)
				{
					tabPage.pause().stop().destroy();
				}
				stack.pop().pause().stop().destroy();
				while (!stack.isEmpty())
				{
					stack.pop().destroy();
				}
				launch();
				break;
			case "wait":
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(rest)));
				break;
			case "quit":
				return false;
			default:
				throw new IllegalArgumentException("commands: click TEXT|ID, type ID TEXT, scroll ID, tab LABEL, back, launch, wait MILLIS, quit");
		}
		return true;
	}

	/** Starts the launcher activity and shows it before any of its time passes. */
	private void launch() throws Exception
	{
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		print();
	}

	/** The activity that gets the user's input: the current tab's page, or the top screen. */
	private Activity top()
	{
		return tabPage != null ? tabPage.get() : stack.peek().get();
	}

	private void start(Intent intent) throws Exception
	{
		ComponentName component = intent.getComponent();
		if (component == null)
		{
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null)
			{
				System.out.println("!! no activity handles " + intent);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty())
		{
			stack.peek().pause();
		}
		ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
		if (!stack.isEmpty())
		{
			stack.peek().stop();
		}
		stack.push(next);
		tabPage = null;
		if (next.get() instanceof TabActivity)
		{
			showTab(null);
		}
	}

	/** Hosts the page of the tab with this label (the current tab when null), as its TabHost does. */
	private void showTab(String label) throws Exception
	{
		TabHost tabs = ((TabActivity) stack.peek().get()).getTabHost();
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabs), "tabSpecs");
		for (int i = 0; label != null && i < specs.size(); i++)
		{
			if (label.equalsIgnoreCase(((ShadowTabHost.ShadowTabSpec) shadowOf(specs.get(i))).getIndicatorLabel()))
			{
				tabs.setCurrentTab(i);
			}
		}
		if (tabPage != null)
		{
			tabPage.pause().stop().destroy();
		}
		Intent content = ((ShadowTabHost.ShadowTabSpec) shadowOf(specs.get(tabs.getCurrentTab()))).getContentAsIntent();
		tabPage = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup();
	}

	/** Lets the app's pending work run, with a little real time for a request behind a progress dialog. */
	private void settle() throws Exception
	{
		for (int waited = 0; ; waited += 50)
		{
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			boolean changed = false;
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			{
				start(started);
				changed = true;
			}
			while (!stack.isEmpty() && stack.peek().get().isFinishing())
			{
				stack.pop().pause().stop().destroy();
				tabPage = null;
				if (!stack.isEmpty())
				{
					stack.peek().restart().resume();
				}
				changed = true;
			}
			stack.removeIf(c -> c.get().isFinishing() && c.destroy() != null);
			boolean busy = dialog() instanceof ProgressDialog;
			if (!changed && (!busy || waited >= 5000))
			{
				return;
			}
			Thread.sleep(busy ? 50 : 0);
		}
	}

	/** The dialog showing over the screen on top; a closed screen's dialogs go with it. */
	private Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity))
		{
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		boolean onTop = owner != null && !stack.isEmpty() && (owner == stack.peek().get() || tabPage != null && owner == tabPage.get());
		return onTop && dialog.isShowing() ? dialog : null;
	}

	private View find(String name)
	{
		View root = (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
		View found = find(root, name);
		if (found == null)
		{
			throw new IllegalArgumentException("nothing on the screen is called " + name);
		}
		return found;
	}

	private View find(View view, String name)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		if (name.equals(idName(view)) || view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString()))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), name);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private void print()
	{
		if (stack.isEmpty())
		{
			System.out.println("== the app has closed");
			return;
		}
		Activity activity = stack.peek().get();
		System.out.println("== " + activity.getClass().getName());
		dump(activity.getWindow().getDecorView(), "   ");
		if (tabPage != null)
		{
			TabHost tabs = ((TabActivity) activity).getTabHost();
			List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabs), "tabSpecs");
			StringBuilder line = new StringBuilder("   tabs:");
			for (int i = 0; i < specs.size(); i++)
			{
				String label = ((ShadowTabHost.ShadowTabSpec) shadowOf(specs.get(i))).getIndicatorLabel();
				line.append(i == tabs.getCurrentTab() ? " [" + label + "]" : " " + label);
			}
			System.out.println(line);
			System.out.println("   == " + tabPage.get().getClass().getName());
			dump(tabPage.get().getWindow().getDecorView(), "      ");
		}
		if (dialog() != null)
		{
			System.out.println("   -- dialog");
			dump(dialog().getWindow().getDecorView(), "      ");
		}
	}

	private void dump(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		String id = idName(view) == null ? "" : " #" + idName(view);
		if (view instanceof WebView)
		{
			System.out.println(indent + "[page" + id + "] " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		else if (view instanceof EditText)
		{
			EditText edit = (EditText) view;
			System.out.println(indent + "[edit" + id + "] " + (edit.length() > 0 ? edit.getText() : "(" + edit.getHint() + ")"));
		}
		else if (view instanceof Button)
		{
			System.out.println(indent + "[button" + id + "] " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
		}
		else if (view instanceof TextView && ((TextView) view).length() > 0)
		{
			System.out.println(indent + ((TextView) view).getText() + id);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			dump(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	private static String idName(View view)
	{
		try
		{
			return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
