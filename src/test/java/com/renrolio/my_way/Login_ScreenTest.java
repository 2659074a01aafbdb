/*
 * Drives the login screen under Robolectric against the server field inherited from Screens,
 * checking the company spinner, the saved login data, the language flags and the About logo. The
 * static helpers chain into logIn: launch opens the launcher activity and waits for the company
 * list, choose selects a provider, and type fills the three codes and presses login. The screen
 * that opens next is returned as the main menu, which the other screen tests start from. The last
 * tests feed XML straight into the two SAX handlers through parse.
 */
package com.renrolio.my_way;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class Login_ScreenTest extends Screens {

	static Login_Screen launch() {
		// A main intent in the launcher category, limited to this package, so the app's launcher
		// activity is the one that opens.
		Login_Screen login = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.renrolio.my_way"));
		Spinner companies = login.findViewById(R.id.company);
		// The spinner fills only after the company list arrives, so waiting for a first item keeps
		// a later selection from missing its target.
		until(() -> companies.getCount() > 0);
		return login;
	}

	static void choose(Login_Screen login, String company) {
		Spinner companies = login.findViewById(R.id.company);
		for (int i = 0; i < companies.getCount(); i++)
			if (companies.getItemAtPosition(i).equals("\u200E" + company + "\u200E"))
				companies.setSelection(i);
		// An until whose condition holds at once, used to let queued selection work run before the
		// caller checks the logo or saved index.
		until(() -> true);
	}

	static void type(Login_Screen login, String clientCode, String userCode, String password) {
		((EditText) login.findViewById(R.id.client_Code)).setText(clientCode);
		((EditText) login.findViewById(R.id.user_Name)).setText(userCode);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Pressing login only starts the request, so callers wait on the next screen or on a toast
		// afterwards.
		login.findViewById(R.id.login_Button).performClick();
	}

	/** Logs Dana in through the launcher and returns the main menu. */
	static Main_Menu logIn() {
		// These codes are the ones the tests below expect to yield pass_code 5001 and an order
		// balance of 20.
		return logIn("100", "dana", "1234");
	}

	static Main_Menu logIn(String clientCode, String userCode, String password) {
		Login_Screen login = launch();
		choose(login, "North Line");
		type(login, clientCode, userCode, password);
		// The screen that login opens is taken as the main menu.
		return next(login);
	}

	static SharedPreferences loginData() {
		// Reads the same LoginData preferences file the screens write, through the test
		// application's context.
		return RuntimeEnvironment.getApplication().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
	}

	static int logo(ImageView view) {
		// Compares drawables by the resource id they were created from, since two drawable objects
		// from one resource differ.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startListsTheCompaniesAndFillsTheSavedCodes() {
		// A login first stores the client code and user name, so the second launch must show them
		// filled in and North Line still selected.
		logIn();
		Login_Screen login = launch();
		Spinner companies = login.findViewById(R.id.company);
		// 4 is the leading placeholder plus three companies.
		assertEquals(4, companies.getCount());
		assertEquals("\u200EChoose a provider\u200E", companies.getItemAtPosition(0));
		assertEquals("\u200ENorth Line\u200E", companies.getSelectedItem());
		assertEquals("100", ((EditText) login.findViewById(R.id.client_Code)).getText().toString());
		assertEquals("dana", ((EditText) login.findViewById(R.id.user_Name)).getText().toString());
		assertEquals("1.0v", ((TextView) login.findViewById(R.id.version_num)).getText().toString());
	}

	@Test
	public void choosingACompanyShowsItsLogoAndSavesTheIndex() {
		Login_Screen login = launch();
		choose(login, "Coast Shuttles");
		assertEquals(R.drawable.egged50, logo(login.findViewById(R.id.logo)));
		// Coast Shuttles has logo index 4, saved as a string under indexLogo.
		assertEquals("4", loginData().getString("indexLogo", null));
		// logo_index 12 is outside 1-10: the default logo
		choose(login, "Valley Rides");
		assertEquals(R.drawable.yit50, logo(login.findViewById(R.id.logo)));
		// The saved index falls back to 0 together with the default logo.
		assertEquals("0", loginData().getString("indexLogo", null));
	}

	@Test
	public void logInSavesThePassengerAndOpensTheMainMenu() {
		logIn();
		SharedPreferences data = loginData();
		// The login stores the passenger code, the company's web service address, the balance and
		// the default street from the answer, along with the typed client code.
		assertEquals("5001", data.getString("pass_code", null));
		assertEquals("http://wap.company-data.example:8080/wapdb", data.getString("sw_String", null));
		assertEquals("20", data.getString("order_balance", null));
		assertEquals("Herzl", data.getString("default_street", null));
		assertEquals("100", data.getString("clientcode", null));
	}

	@Test
	public void aPasswordWithUrlCharactersLogsIn() {
		// A slash, question mark, hash, space and percent must all reach the service intact, which
		// pass_code 5004 confirms.
		logIn("100", "noa", "a/b?c#d %e");
		assertEquals("5004", loginData().getString("pass_code", null));
	}

	@Test
	public void withoutTheCompanyListLoginDoesNothingAndAboutShowsTheDefaultLogo() {
		// With the server stopped before launch, the company request fails and the spinner stays
		// empty.
		server.stop();
		server = null;
		Login_Screen login = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.renrolio.my_way"));
		// settle is used here rather than until, since no company ever arrives to wait for.
		settle();
		assertEquals(0, ((Spinner) login.findViewById(R.id.company)).getCount());
		type(login, "100", "dana", "1234");
		settle();
		// No activity starts: a login without a loaded company goes nowhere.
		assertNull(shadowOf(login).getNextStartedActivity());
		login.findViewById(R.id.about_Button_Login).performClick();
		// With no company chosen, About shows the default logo.
		assertEquals(R.drawable.yit50, logo(Screens.<About>next(login).findViewById(R.id.aboutLogo)));
	}

	@Test
	public void wrongDetailsOrNoProviderDoNotLogIn() {
		Login_Screen login = launch();
		choose(login, "North Line");
		type(login, "100", "dana", "0000");
		// 0000 is not dana's password, so the refusal toast appears and no screen starts.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong Details Unable To Login", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Clearing the recorded toasts lets the wait below see only the next one.
		ShadowToast.reset();
		// Choosing the placeholder as provider must refuse even the codes that logged in above.
		choose(login, "Choose a provider");
		type(login, "100", "dana", "1234");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong Details Unable To Login", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aFlagSwitchesTheLanguage() {
		Login_Screen login = launch();
		login.findViewById(R.id.russia).performClick();
		// The flag writes its language code to the lang preferences and finishes the screen, which
		// then reopens in that language.
		assertEquals("ru", login.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("lang", null));
		assertTrue(login.isFinishing());
		Login_Screen russian = next(login);
		// The client code hint serves as the marker for each language's strings.
		assertEquals("Код клиента", ((EditText) russian.findViewById(R.id.client_Code)).getHint().toString());

		russian.findViewById(R.id.israel).performClick();
		Login_Screen hebrew = next(russian);
		assertEquals("קוד לקוח", ((EditText) hebrew.findViewById(R.id.client_Code)).getHint().toString());
		hebrew.findViewById(R.id.usa).performClick();
		Login_Screen english = next(hebrew);
		assertEquals("Client code", ((EditText) english.findViewById(R.id.client_Code)).getHint().toString());
		english.findViewById(R.id.japan).performClick();
		Login_Screen japanese = next(english);
		assertEquals("顧客コード", ((EditText) japanese.findViewById(R.id.client_Code)).getHint().toString());

		// the next screens come out in the language too
		until(() -> ((Spinner) japanese.findViewById(R.id.company)).getCount() > 0);
		choose(japanese, "North Line");
		type(japanese, "100", "dana", "1234");
		Main_Menu menu = next(japanese);
		// The main menu's first button in Japanese shows that the choice carries past login.
		assertEquals("今週の乗車", ((TextView) menu.findViewById(R.id.next_Ride_Button)).getText().toString());
	}

	@Test
	public void aboutShowsTheCompanyLogoAndBackClosesIt() {
		Login_Screen login = launch();
		// Choosing a company before About makes About show that company's logo.
		choose(login, "Coast Shuttles");
		login.findViewById(R.id.about_Button_Login).performClick();
		About about = next(login);
		assertEquals(R.drawable.egged50, logo(about.findViewById(R.id.aboutLogo)));
		about.findViewById(R.id.Back_Button_About).performClick();
		// Back only finishes About.
		assertTrue(about.isFinishing());

		// After a North Line login, About opened from the main menu shows North Line's logo.
		Main_Menu menu = logIn();
		menu.findViewById(R.id.about_Button_Main_Menu).performClick();
		assertEquals(R.drawable.maya50, logo(Screens.<About>next(menu).findViewById(R.id.aboutLogo)));
	}

	@Test
	public void theCompaniesTableEndsWithThePlaceholder() throws Exception {
		// The handler is fed two rows directly, with no screen or server involved.
		XMLDataHandler_loginScreen companies = new XMLDataHandler_loginScreen(RuntimeEnvironment.getApplication());
		parse(companies, "<rows><row ws_string='http://a/ws' logo_index='3' company_name='A' company_code='1'/>"
				+ "<row ws_string='http://b/ws' logo_index='7' company_name='B' company_code='2'/></rows>");
		// 3 is the two rows plus the placeholder.
		assertEquals(3, companies.getRowCount());
		String[] names = companies.getCompanies();
		assertEquals("\u200EChoose a provider\u200E", names[0]);
		assertEquals("\u200EB\u200E", names[1]);
		// Lookups take the wrapped name and return the row's web service address or logo index as
		// parsed.
		assertEquals("http://a/ws", companies.getWsStrings("\u200EA\u200E"));
		assertEquals("7", companies.getLogo("\u200EB\u200E"));
		// The placeholder maps to an empty web service address.
		assertEquals("", companies.getWsStrings(names[0]));
	}

	@Test
	public void theLoginHandlerLogsInOnlyOnARow() throws Exception {
		// An answer with no row leaves the login state false.
		XMLLoginHandler none = new XMLLoginHandler(RuntimeEnvironment.getApplication());
		parse(none, "<rows></rows>");
		assertFalse(none.getLoginState());

		XMLLoginHandler one = new XMLLoginHandler(RuntimeEnvironment.getApplication());
		// One row is enough to log in and store its pass_code, and expiry_date is not written when
		// the row lacks it.
		parse(one, "<rows><row pass_code='77' start_date='2026-01-01'/></rows>");
		assertTrue(one.getLoginState());
		assertEquals("77", loginData().getString("pass_code", null));
		assertFalse(loginData().contains("expiry_date"));
	}

	static void parse(org.xml.sax.ContentHandler handler, String xml) throws Exception {
		// A plain SAX reader from the platform factory, so each handler runs on its own.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}
}
