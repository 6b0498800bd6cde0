/*
 * Drives OWLHandler through patient jobs: creating, saving and loading patients, adding, editing,
 * ending and removing records, and answering preconditions. One handler is loaded once and shared
 * by every test. Each test first opens a new patient in the temporary folder, so its results rest
 * on that patient replacing the previous one's state. Every test that queries recommendations
 * calls savePatient before the query.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the patient record and the guideline assistant, through OWLHandler as Owlgui uses
 * it, on patient files in a temporary folder.
 */
public class OWLHandlerTest {
	/**
	 * S plus a local name gives a full class IRI of the guideline ontology, and T does the same
	 * for time properties and classes.
	 */
	private static final String S = Misc.STR_SCHIZO + "#";
	private static final String T = Misc.STR_TIME + "#";
	private static OWLHandler handler;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void loadGuideline() {
		handler = new OWLHandler();
	}

	/**
	 * Returns the path without extension; savePatient writes the file at this path plus ".owl".
	 */
	private String newPatient(String name) {
		String path = new File(folder.getRoot(), name).getPath();
		assertTrue(handler.addPatient(path));
		return path;
	}

	/** A record as the record dialog builds it; end -1 means no end date. */
	private boolean record(String superType, String type, Map<String, Boolean> boolMods,
			int begin, int end) throws Exception {
		Map<String, Integer> intMods = new HashMap<>();
		intMods.put(T + "hasBeginning", begin);
		// With no end, the record is marked as a current event and gets no hasEnd value, so its
		// getEnd reads -1. With an end, it is marked as completed and the end day is stored.
		if (end == -1) {
			boolMods.put(T + "CurrentEvent", true);
		} else {
			boolMods.put(T + "CompletedEvent", true);
			intMods.put(T + "hasEnd", end);
		}
		// No individual is passed, and each record counts as part of the current session. The
		// result is whether the handler accepted the record.
		return handler.addConstraint(new Constraint(S + superType, S + type, null, boolMods, intMods, true));
	}

	private boolean record(String superType, String type) throws Exception {
		// The default record has no modifiers, begins on day 40000 and has no end.
		return record(superType, type, new HashMap<String, Boolean>(), 40000, -1);
	}

	/**
	 * Returns the first record whose concrete type matches, or null if the patient has none.
	 */
	private Constraint find(String type) {
		for (Constraint c : handler.getAllConstraints()) {
			if (c.getObjectType().equals(S + type)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The query maps a recommendation IRI to rows of precondition IRI and answer. This returns the
	 * answer for the given precondition, or null if it is not listed.
	 */
	private String answer(String recommendation, String precondition) {
		for (String[] question : handler.queryForPatientInPreconditionClass().get(S + recommendation)) {
			if (question[0].equals(S + precondition)) {
				return question[1];
			}
		}
		return null;
	}

	@Test
	public void startLoadsConcreteClassesWithLabelsAndChecks() {
		assertTrue(handler.getSymptoms().contains(S + "Hallucination"));
		assertTrue(handler.getDiagnoses().contains(S + "Schizophrenia"));
		assertTrue(handler.getMeasures().contains(S + "Psychoeducation"));
		assertFalse(handler.getSymptoms().contains(S + "Symptom"));
		assertFalse(handler.getSymptoms().contains(S + "Schizophrenia"));
		assertEquals("Hallucinations", handler.getLabel(S + "Hallucination"));
		assertEquals("Concrete", handler.getLabel(S + "Concrete"));
		assertTrue(handler.getCheckMembershipClasses(S + "Hallucination").contains(S + "Persistent"));
		// A type without membership checks yields null, not an empty collection.
		assertNull(handler.getCheckMembershipClasses(S + "Delusion"));
		assertTrue(handler.isTrivial(S + "InformedConsent"));
		assertFalse(handler.isTrivial(S + "ContraindicationExcluded"));
	}

	@Test
	public void newPatientIsCreatedAndAnExistingFileRefused() throws Exception {
		String path = newPatient("anna");
		assertEquals("anna", handler.getPatientName());
		handler.savePatient();
		assertTrue(new File(path + ".owl").exists());
		newPatient("bert");
		// The existing saved file is refused, and the current patient stays bert.
		assertFalse(handler.addPatient(path + ".owl"));
		assertEquals("bert", handler.getPatientName());
	}

	@Test
	public void savedPatientIsWrittenAsRdfXmlAndLoadsWithRecordsAndAnswers() throws Exception {
		String path = newPatient("carl");
		Map<String, Boolean> mods = new HashMap<>();
		mods.put(S + "Persistent", true);
		assertTrue(record("Symptom", "Hallucination", mods, 40000, -1));
		assertTrue(handler.addType(S + "InformedConsent", true));
		handler.savePatient();
		String saved = new String(Files.readAllBytes(new File(path + ".owl").toPath()), "UTF-8");
		assertTrue(saved.contains("<rdf:RDF"));
		// the saved file is closed again
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(new File(path + ".owl").getCanonicalPath(), fd.getCanonicalPath());
		}

		// Switching to another patient first means the load has to replace the current state, not
		// merely keep it.
		newPatient("other");
		assertTrue(handler.loadPatient(path));
		assertEquals("carl", handler.getPatientName());
		Constraint c = find("Hallucination");
		assertEquals("Hallucinations", c.getObjectLabel());
		assertTrue(c.getBoolMods().get(S + "Persistent"));
		assertEquals(40000, c.getBegin());
		// The single explicit precondition is the InformedConsent answer given before saving.
		assertEquals(1, handler.getExplicitPreconditions().size());
		// A failed load returns false and leaves carl as the current patient.
		assertFalse(handler.loadPatient(new File(folder.getRoot(), "missing").getPath()));
		assertEquals("carl", handler.getPatientName());
	}

	@Test
	public void recordsOfEachKindKeepTypeChecksAndDates() throws Exception {
		newPatient("dora");
		Map<String, Boolean> mods = new HashMap<>();
		// A false modifier must survive and be read back as false, not dropped.
		mods.put(S + "Persistent", false);
		assertTrue(record("Symptom", "Hallucination", mods, 40000, 40010));
		assertTrue(record("Diagnosis", "Schizophrenia"));
		assertTrue(record("Measure", "Psychoeducation"));
		assertTrue(record("SuspectedDiagnosis", "SubstanceInducedPsychosis"));
		// One record of each of the four super types is accepted.
		assertEquals(4, handler.getAllConstraints().size());
		Constraint symptom = find("Hallucination");
		assertEquals(S + "Symptom", symptom.getObjectSuperType());
		assertFalse(symptom.getBoolMods().get(S + "Persistent"));
		assertEquals(40000, symptom.getBegin());
		assertEquals(40010, symptom.getEnd());
		assertTrue(symptom.isCurrentSession());
		assertEquals(-1, find("Schizophrenia").getEnd());
		assertEquals(S + "SuspectedDiagnosis", find("SubstanceInducedPsychosis").getObjectSuperType());
	}

	@Test
	public void aNewPatientsRecordThatContradictsAConfirmedPreconditionIsRefused() throws Exception {
		newPatient("emil");
		assertTrue(handler.addType(S + "SubstanceInducedPsychosisExcluded", true));
		// The diagnosis contradicts a precondition confirmed as excluded, so it is refused and
		// nothing is stored.
		assertFalse(record("Diagnosis", "SubstanceInducedPsychosis"));
		assertTrue(handler.getAllConstraints().isEmpty());
	}

	@Test
	public void editReplacesTheRecordAndRemoveDropsIt() throws Exception {
		newPatient("fred");
		assertTrue(record("Symptom", "Delusion"));
		// The old record is kept so it can be removed after its replacement has been added.
		Constraint old = find("Delusion");
		// the record dialog adds the replacement, then removes the old record
		assertTrue(record("Symptom", "SocialWithdrawal"));
		assertTrue(handler.removeConstraint(old));
		assertNull(find("Delusion"));
		assertTrue(handler.removeConstraint(find("SocialWithdrawal")));
		assertTrue(handler.getAllConstraints().isEmpty());
		// Removing a record that is already gone returns false.
		assertFalse(handler.removeConstraint(old));
	}

	@Test
	public void releaseMovesRecordsToThePastWhereAnEndDateCanBeSet() throws Exception {
		newPatient("gina");
		assertTrue(record("Measure", "Psychoeducation"));
		// Ending the session turns existing records into past ones, while records added afterwards
		// still belong to the current session.
		assertTrue(handler.endSession());
		Constraint past = find("Psychoeducation");
		assertFalse(past.isCurrentSession());
		assertTrue(record("Symptom", "Delusion"));
		assertTrue(find("Delusion").isCurrentSession());

		assertTrue(handler.endConstraint(past, 40100));
		assertEquals(40100, find("Psychoeducation").getEnd());
		// An end date is set only once: the record already ends on day 40100, so a second end is
		// refused.
		assertFalse(handler.endConstraint(find("Psychoeducation"), 40200));
	}

	@Test
	public void recommendationsFollowTheRecordsAndLeaveOutNonRecommended() throws Exception {
		newPatient("hans");
		Map<String, Boolean> mods = new HashMap<>();
		mods.put(S + "Persistent", true);
		assertTrue(record("Symptom", "Hallucination", mods, 40000, -1));
		assertTrue(record("Diagnosis", "Schizophrenia"));
		handler.savePatient();
		assertEquals(Arrays.asList(S + "Schizophrenia"), handler.queryForRecommendedDiagnosis());
		assertTrue(handler.queryForRecommendedMeasure().contains(S + "AntipsychoticMedication"));
		assertTrue(handler.queryForRecommendedMeasure().contains(S + "Psychoeducation"));
		// The test runs this query before it reads getRecommendationClass.
		handler.queryForPatientInPreconditionClass();
		assertEquals(1, handler.getRecommendationClass(S + "Psychoeducation").size());
		// A class that is not a recommendation target yields null.
		assertNull(handler.getRecommendationClass(S + "Delusion"));
		assertTrue(handler.getGuidelineAnnotation(S + "PsychoeducationRecommendation").contains("Section 4.1 Psychoeducation"));

		// With this diagnosis added, antipsychotic medication drops out of the measures and
		// psychoeducation stays.
		assertTrue(record("Diagnosis", "NeurolepticMalignantSyndrome"));
		handler.savePatient();
		ArrayList<String> measures = handler.queryForRecommendedMeasure();
		assertFalse(measures.contains(S + "AntipsychoticMedication"));
		assertTrue(measures.contains(S + "Psychoeducation"));

		// another patient's recommendations are not those of the previous one
		newPatient("hugo");
		handler.savePatient();
		// A fresh patient with no records gets an empty set for psychoeducation, not the previous
		// patient's set.
		assertTrue(handler.getRecommendationClass(S + "Psychoeducation").isEmpty());

		// a patient kept in a folder whose name has a space
		assertTrue(handler.addPatient(new File(folder.newFolder("a b"), "ines").getPath()));
		assertTrue(record("Diagnosis", "Schizophrenia"));
		handler.savePatient();
		assertTrue(handler.queryForRecommendedMeasure().contains(S + "Psychoeducation"));
	}

	@Test
	public void preconditionsAreAnsweredYesNoOrUnknown() throws Exception {
		newPatient("ida");
		assertTrue(record("Diagnosis", "Schizophrenia"));
		Map<String, Boolean> mods = new HashMap<>();
		mods.put(S + "Persistent", true);
		assertTrue(record("Symptom", "Hallucination", mods, 40000, -1));
		assertTrue(record("Diagnosis", "SubstanceInducedPsychosis"));
		assertTrue(handler.addType(S + "InformedConsent", true));
		handler.savePatient();
		// Recorded consent answers yes, a never-answered precondition answers unknown, and a
		// recorded contradicting diagnosis answers no.
		assertEquals("yes", answer("AntipsychoticMedicationRecommendation", "InformedConsent"));
		assertEquals("unknown", answer("AntipsychoticMedicationRecommendation", "ContraindicationExcluded"));
		assertEquals("no", answer("SchizophreniaDiagnosisRecommendation", "SubstanceInducedPsychosisExcluded"));

		// No in the missing-info dialog asserts the complement; removing it makes it unknown again
		assertTrue(handler.removeType(S + "InformedConsent", true));
		assertTrue(handler.addType(S + "InformedConsent", false));
		handler.savePatient();
		assertEquals("no", answer("PsychoeducationRecommendation", "InformedConsent"));
		assertTrue(handler.removeType(S + "InformedConsent", false));
		handler.savePatient();
		assertEquals("unknown", answer("PsychoeducationRecommendation", "InformedConsent"));
	}

	@Test
	public void explicitPreconditionsAreTheAnswersRecorded() throws Exception {
		newPatient("jan");
		assertTrue(handler.addType(S + "InformedConsent", false));
		// Persistent is added as well but is not reported as an explicit precondition, so only the
		// consent answer is counted.
		assertTrue(handler.addType(S + "Persistent", true));
		ArrayList<Pair<String, Boolean>> explicit = handler.getExplicitPreconditions();
		assertEquals(1, explicit.size());
		assertEquals(S + "InformedConsent", explicit.get(0).fst);
		assertFalse(explicit.get(0).snd);
		// Adding the same answer a second time returns false.
		assertFalse(handler.addType(S + "InformedConsent", false));
		assertTrue(handler.removeType(explicit.get(0).fst, explicit.get(0).snd));
		assertTrue(handler.getExplicitPreconditions().isEmpty());
	}
}
