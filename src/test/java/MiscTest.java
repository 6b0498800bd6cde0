/*
 * Checks three helpers. The ontology file must be found from a class loaded out of a folder whose
 * name has a space. Day numbers must count from the end of 1900 and convert back to the same date.
 * Base names must be cut at the last hash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.model.IRI;

public class MiscTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ontologiesAreFoundInAFolderWhoseNameHasASpace() throws Exception {
		File dir = folder.newFolder("a b");
		// Only the compiled class and the ontology go into the spaced folder, so the isolated
		// loader takes Misc from there and not from the build path.
		Files.copy(new File(Misc.BASE_PATH, "Misc.class").toPath(), new File(dir, "Misc.class").toPath());
		Files.copy(Misc.FILE_SCHIZO.toPath(), new File(dir, "schizophrenia_rdf.owl").toPath());
		URL owlapi = IRI.class.getProtectionDomain().getCodeSource().getLocation();
		// The null parent keeps the test's own copy of Misc out of the loader, and the OWL API
		// location is added so its types resolve for the loaded class. Reading FILE_SCHIZO by
		// reflection then yields the path computed from inside the spaced folder.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), owlapi }, null)) {
			assertTrue(((File) loader.loadClass("Misc").getField("FILE_SCHIZO").get(null)).exists());
		}
	}

	@Test
	public void daysCountFromTheEndOf1900AndConvertBack() {
		// 1 January 1901 is day 1, so 31 December 1900 is day 0.
		assertEquals(1, Misc.calendarToInt(new GregorianCalendar(1901, Calendar.JANUARY, 1)));
		// 1901 to 1904 hold 365 + 365 + 365 + 366 = 1461 days, so 1 January 1905 is day 1462.
		assertEquals(1462, Misc.calendarToInt(new GregorianCalendar(1905, Calendar.JANUARY, 1)));
		// 2024 is a leap year: 29 Feb and 1 Mar are one day apart
		assertEquals(1, Misc.calendarToInt(new GregorianCalendar(2024, Calendar.MARCH, 1))
				- Misc.calendarToInt(new GregorianCalendar(2024, Calendar.FEBRUARY, 29)));
		// A round trip through both conversions must give back the same year, month and day.
		Calendar back = Misc.intToCalendar(Misc.calendarToInt(new GregorianCalendar(2026, Calendar.DECEMBER, 17)));
		assertEquals(2026, back.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, back.get(Calendar.MONTH));
		assertEquals(17, back.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void baseNameIsThePartAfterTheLastHash() {
		assertEquals("Symptom", Misc.baseName(Misc.STR_SCHIZO + "#Symptom"));
		assertEquals("plain", Misc.baseName("plain"));
	}
}
