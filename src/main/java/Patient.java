/*
 * Keeps one patient's record as an OWL ontology, stored in a file and linked to a guideline
 * ontology and a time ontology, and lets callers edit it only in ways a Pellet reasoner accepts as
 * consistent. The constructor either builds a fresh ontology or loads the file, then finds the
 * patient and the current session, refreshes event durations and starts the reasoner. Constraint
 * edits add an individual linked from the patient, or a class assertion on the patient, and roll
 * back when the reasoner reports inconsistency. A shared counter numbers new individuals, and a
 * single different-individuals axiom is rebuilt after individuals change.
 */
import com.clarkparsia.pellet.owlapiv3.PelletReasoner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.RDFXMLOntologyFormat;
import org.semanticweb.owlapi.model.AddImport;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDeclarationAxiom;
import org.semanticweb.owlapi.model.OWLDifferentIndividualsAxiom;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLImportsDeclaration;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.reasoner.BufferingMode;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.DefaultPrefixManager;
import org.semanticweb.owlapi.util.OWLEntityRemover;
import org.semanticweb.owlapi.util.SimpleIRIMapper;

/**
 * Wrapper for {@link OWLOntology} with a custom API.
 */
public class Patient {
	/**
	 * Used both as the last part of the patient IRI and as the patient individual's local name.
	 */
	private final String name;
	private final File file;
	private final IRI iri;
	private OWLOntology ontology;
	private OWLOntologyManager manager;
	private final OWLDataFactory df;
	/**
	 * Its default prefix is the patient IRI, so a name such as "#Session_1" becomes an IRI inside
	 * the patient ontology; "schizo:" and "time:" resolve to the two imported ontologies.
	 */
	private final DefaultPrefixManager pm;
	private final OWLNamedIndividual thePatient;
	/**
	 * Highest number found after the last underscore of any individual name; new sessions and
	 * constraint objects take the next value so their names do not collide.
	 */
	private int individualMaxNumber;
	/**
	 * The session individual that new constraint objects are linked to through time:hasSession.
	 */
	private OWLNamedIndividual currentSession;

	/**
	 * Created in non-buffering mode, so each axiom added or removed through the manager is seen by
	 * the next consistency check without a flush.
	 */
	private final OWLReasoner reasoner;

	/**
	 * Creates a new {@code Patient} with {@code name} or loads it from the
	 * ontology file {@code file}.
	 * 
	 * @param name
	 * @param file
	 * @param createNewPatient
	 *            {@code true} to create a new patient, {@code false} to load
	 *            an existing one.
	 * @throws OWLOntologyCreationException
	 * @throws PatientAlreadyExistsException
	 * @throws PatientNotFoundException
	 */
	public Patient(String name, File file, boolean createNewPatient)
			throws OWLOntologyCreationException,
			PatientAlreadyExistsException, PatientNotFoundException {
		// An existing file cannot be created again, and a missing file cannot be loaded.
		if (file.exists() && createNewPatient) {
			throw new PatientAlreadyExistsException();
		}
		if (!file.exists() && !createNewPatient) {
			throw new PatientNotFoundException();
		}

		this.name = name;
		this.file = file;
		manager = OWLManager.createOWLOntologyManager();
		// The IRI mappers must be in place before createPatient, which loads the guideline
		// ontology by its IRI and relies on them to find the local files.
		manager.addIRIMapper(new SimpleIRIMapper(Misc.IRI_SCHIZO, IRI.create(Misc.FILE_SCHIZO)));
		manager.addIRIMapper(new SimpleIRIMapper(Misc.IRI_TIME, IRI.create(Misc.FILE_TIME)));
		df = manager.getOWLDataFactory();
		iri = IRI.create(Misc.STR_PREFIX + name);
		pm = new DefaultPrefixManager(iri.toString());
		pm.setPrefix("schizo:", Misc.IRI_SCHIZO.toString() + "#");
		pm.setPrefix("time:", Misc.IRI_TIME.toString() + "#");
		if (createNewPatient) {
			createPatient();
		} else {
			ontology = manager.loadOntologyFromOntologyDocument(file);
		}

		// The same individual set is reused by all of the scans below, so they all see the
		// ontology as it was just after loading or creation.
		Set<OWLNamedIndividual> individuals = ontology
				.getIndividualsInSignature();
		individualMaxNumber = 0;
		for (OWLNamedIndividual i : individuals) {
			// For example "Session_3" gives 3 and an object named "X_Y_7" gives 7; names whose
			// last part is not an integer, such as the patient name, throw and are skipped.
			String[] tokens = Misc.entityName(i).split("_");
			try {
				int number = Integer.parseInt(tokens[tokens.length - 1]);
				individualMaxNumber = Math.max(individualMaxNumber, number);
			} catch (Exception e) {
			}
		}

		// search for the patient
		OWLNamedIndividual foundPatient = null;
		for (OWLNamedIndividual i : individuals) {
			// Only asserted types in this ontology are checked, and the first match is taken; a
			// file with no schizo:Patient individual is rejected.
			if (i.getTypes(ontology).contains(df.getOWLClass("schizo:Patient", pm))) {
				foundPatient = i;
				break;
			}
		}
		thePatient = foundPatient;
		if (thePatient == null) {
			throw new OWLOntologyCreationException();
		}

		// search for the current session
		OWLNamedIndividual foundSession = null;
		for (OWLNamedIndividual i : individuals) {
			// The current session must carry both time:Session and time:CurrentEvent; a session
			// already moved to time:CompletedEvent does not qualify.
			if (i.getTypes(ontology).contains(
					df.getOWLClass("time:Session", pm))
					&& i.getTypes(ontology).contains(
							df.getOWLClass("time:CurrentEvent", pm))) {
				foundSession = i;
				break;
			}
		}
		currentSession = foundSession;
		if (currentSession == null) {
			throw new OWLOntologyCreationException();
		}

		// recompute the durations of current events from their beginnings
		for (OWLNamedIndividual i : individuals) {
			if (i.getTypes(ontology).contains(
					df.getOWLClass("time:CurrentEvent", pm))) {
				// Old durations are dropped and replaced with new ones, so each ongoing event's
				// duration reflects the day of loading rather than the day it was saved.
				Set<OWLLiteral> durationSet = i
						.getDataPropertyValues(
								df.getOWLDataProperty("time:hasDuration", pm),
								ontology);
				Set<OWLLiteral> beginningSet = i
						.getDataPropertyValues(
								df.getOWLDataProperty("time:hasBeginning", pm),
								ontology);
				for (OWLLiteral l : durationSet) {
					manager.removeAxiom(
							ontology,
							df.getOWLDataPropertyAssertionAxiom(df
									.getOWLDataProperty("time:hasDuration", pm), i,
									l));
				}
				for (OWLLiteral l : beginningSet) {
					// For example a beginning of 100 and a value of 130 from
					// Misc.calendarToInt(Misc.today()) give a duration of 30; an event with
					// several beginnings gets one duration per beginning.
					int duration = Misc.calendarToInt(Misc.today())
							- l.parseInteger();
					manager.addAxiom(
							ontology,
							df.getOWLDataPropertyAssertionAxiom(df
									.getOWLDataProperty("time:hasDuration", pm), i,
									duration));
				}
			}
		}

		// Built only after the duration edits, so the reasoner starts from the refreshed ontology.
		reasoner = new PelletReasoner(ontology, BufferingMode.NON_BUFFERING);

		System.out.println("reasoner: " + reasoner.getReasonerName());
		if (createNewPatient) {
			System.out.println("created patient " + name);
		} else {
			System.out.println("loaded patient " + name);
		}
	}

	/**
	 * Thrown by the constructor when asked to create a patient whose file already exists.
	 */
	public static class PatientAlreadyExistsException extends Exception {
		@Override
		public String getMessage() {
			return "patient already exists";
		}
	}

	/**
	 * Thrown by the constructor when asked to load a patient whose file does not exist.
	 */
	public static class PatientNotFoundException extends Exception {
		@Override
		public String getMessage() {
			return "patient not found";
		}
	}

	/**
	 * Initialize a new {@link OWLOntology}.
	 * 
	 * @throws OWLOntologyCreationException
	 */
	private void createPatient() throws OWLOntologyCreationException {
		Set<OWLAxiom> axiomSet = new HashSet<>();
		// A local variable, because the final field is set later by the constructor's search,
		// which finds this same individual by its schizo:Patient type.
		OWLNamedIndividual thePatient = df.getOWLNamedIndividual("#" + name, pm);
		OWLDeclarationAxiom nameAxiom = df.getOWLDeclarationAxiom(thePatient);
		OWLClassAssertionAxiom patientAxiom = df.getOWLClassAssertionAxiom(
				df.getOWLClass("schizo:Patient", pm), thePatient);

		// The first session is numbered 1, so the constructor's scan starts the counter at least
		// at 1.
		currentSession = df.getOWLNamedIndividual("#Session_1", pm);
		OWLDeclarationAxiom sessionDecl = df.getOWLDeclarationAxiom(currentSession);
		OWLClassAssertionAxiom sessionAxiom = df.getOWLClassAssertionAxiom(
				df.getOWLClass("time:Session", pm), currentSession);
		OWLClassAssertionAxiom currentEventAxiom = df
				.getOWLClassAssertionAxiom(df
						.getOWLClass("time:CurrentEvent", pm), currentSession);

		axiomSet.add(nameAxiom);
		axiomSet.add(patientAxiom);
		axiomSet.add(sessionDecl);
		axiomSet.add(sessionAxiom);
		axiomSet.add(currentEventAxiom);
		// Imports are added after creation, once the guideline ontology (which imports time) is
		// loaded, so that the reasoner sees both. The two initial individuals are then made
		// different.
		ontology = manager.createOntology(axiomSet, iri);
		// Resolved through the IRI mapper added in the constructor, so the guideline ontology is
		// read from its local file.
		manager.loadOntology(Misc.IRI_SCHIZO);
		OWLImportsDeclaration importSchizo = df
				.getOWLImportsDeclaration(Misc.IRI_SCHIZO);
		OWLImportsDeclaration importTime = df
				.getOWLImportsDeclaration(Misc.IRI_TIME);
		manager.applyChange(new AddImport(ontology, importSchizo));
		manager.applyChange(new AddImport(ontology, importTime));
		// Puts the patient and the first session under the different-individuals axiom from the
		// start.
		keepAllIndividualsDifferent();
	}

	public OWLOntology getOntology() {
		return ontology;
	}

	public OWLOntologyManager getOntologyManager() {
		return manager;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public IRI getIRI() {
		return iri;
	}

	public String getIRIString() {
		return iri.toString();
	}
	
	public boolean save() {
		// Writing starts from the beginning of the file, so the saved ontology replaces the
		// previous contents.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes RDF/XML over the existing file; the stream is closed on leaving the try.
			manager.saveOntology(ontology, new RDFXMLOntologyFormat(),
					out);
			System.out.println("saved patient " + name + " to " + file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (OWLOntologyStorageException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * End the current session, if there is a current session available.
	 * 
	 * @return {@code true} on success and {@code false} on failure.
	 */
	public boolean endSession() {
		// The current session is closed by swapping its time:CurrentEvent type for
		// time:CompletedEvent.
		OWLClassAssertionAxiom remove = df
				.getOWLClassAssertionAxiom(df
						.getOWLClass("time:CurrentEvent", pm), currentSession);
		OWLClassAssertionAxiom add = df
				.getOWLClassAssertionAxiom(df
						.getOWLClass("time:CompletedEvent", pm), currentSession);
		// An empty change list means the session had no time:CurrentEvent assertion to remove, so
		// nothing else is changed.
		if (manager.removeAxiom(ontology, remove).isEmpty()) {
			return false;
		}
		manager.addAxiom(ontology, add);

		// For example, if the highest number so far is 5, the new session becomes "Session_6".
		individualMaxNumber++;
		currentSession = df.getOWLNamedIndividual("#Session_"
				+ individualMaxNumber, pm);
		OWLDeclarationAxiom declaration = df
				.getOWLDeclarationAxiom(currentSession);
		OWLClassAssertionAxiom session = df.getOWLClassAssertionAxiom(
				df.getOWLClass("time:Session", pm), currentSession);
		OWLClassAssertionAxiom currentEvent = df.getOWLClassAssertionAxiom(
				df.getOWLClass("time:CurrentEvent", pm), currentSession);
		manager.addAxiom(ontology, declaration);
		manager.addAxiom(ontology, session);
		manager.addAxiom(ontology, currentEvent);

		// The new session individual is added to the rebuilt different-individuals axiom.
		keepAllIndividualsDifferent();
		return true;
	}

	/**
	 * Asserts that the patient has no object matching {@code c}. The
	 * assertion is withdrawn if it makes the ontology inconsistent.
	 * 
	 * @param c
	 * @return {@code true} on success and {@code false} on failure.
	 */
	public boolean excludeConstraint(Constraint c) {
		// cantFollow(?i, ...) -> cantExist("...", patient)
		String superType = c.getObjectSuperType().replace("#", "#has");
		Set<OWLClassExpression> conjuncts = new HashSet<>();
		conjuncts.add(df.getOWLClass(IRI.create(c.getObjectType())));
		// A true entry adds the class as a conjunct and a false entry adds its complement, so {A:
		// true, B: false} yields ObjectType and A and not B.
		for (Map.Entry<String, Boolean> mod : c.getBoolMods().entrySet()) {
			if (mod.getValue()) {
				conjuncts.add(df.getOWLClass(IRI.create(mod.getKey())));
			} else {
				conjuncts.add(df.getOWLObjectComplementOf(df
						.getOWLClass(IRI.create(mod.getKey()))));
			}
		}
		OWLObjectIntersectionOf intersection = df
				.getOWLObjectIntersectionOf(conjuncts);
		IRI superIri = IRI.create(superType);
		// Asserts the patient is of type "not (has-property some intersection)", ruling out any
		// linked object that matches the type and every modifier.
		OWLClassAssertionAxiom constraint = df.getOWLClassAssertionAxiom(
				df.getOWLObjectComplementOf(df.getOWLObjectSomeValuesFrom(
						df.getOWLObjectProperty(superIri), intersection)),
				thePatient);
		// No individual is added here, so the counter and the different-individuals axiom are left
		// unchanged.
		manager.addAxiom(ontology, constraint);
		// The reasoner sees the new axiom at once, so an inconsistent exclusion, for example one
		// contradicting an existing linked object, is removed again and reported as false.
		if (!reasoner.isConsistent()) {
			manager.removeAxiom(ontology, constraint);
			return false;
		}
		return true;
	}

	/**
	 * Removes the individual of the given constraint from the ontology.
	 * 
	 * @param c
	 * @return {@code true} on success and {@code false} on failure.
	 */
	public boolean removeConstraint(Constraint c) {
		// The remover gathers the removal of every axiom in this ontology that mentions the
		// constraint's object, including its link from the patient and its place in the
		// different-individuals axiom.
		OWLEntityRemover remover = new OWLEntityRemover(manager,
				Collections.singleton(ontology));
		((OWLNamedIndividual) c.getObject()).accept(remover);
		// No changes means the object was not referenced in the ontology.
		if (manager.applyChanges(remover.getChanges()).isEmpty()) {
			return false;
		}
		// Rebuilds the different-individuals axiom over the individuals that remain; the counter
		// is not lowered, so the removed number is not reused before the next load.
		keepAllIndividualsDifferent();
		return true;
	}

	/**
	 * Closes an ongoing constraint's event on a given day: the time:CurrentEvent type becomes
	 * time:CompletedEvent, stored durations are dropped and time:hasEnd is set to the day; returns
	 * false when the object is not a current event.
	 */
	public boolean endConstraint(Constraint c, int day) {
		OWLClassAssertionAxiom remove = df
				.getOWLClassAssertionAxiom(df
						.getOWLClass("time:CurrentEvent", pm), c.getObject());
		OWLClassAssertionAxiom add = df
				.getOWLClassAssertionAxiom(df
						.getOWLClass("time:CompletedEvent", pm), c.getObject());
		if (manager.removeAxiom(ontology, remove).isEmpty()) {
			return false;
		}
		manager.addAxiom(ontology, add);

		// remove durations
		for (OWLDataPropertyAssertionAxiom a : ontology
				.getDataPropertyAssertionAxioms(c.getObject())) {
			if (a.getProperty().equals(
					df.getOWLDataProperty("time:hasDuration", pm))) {
				manager.removeAxiom(ontology, a);
			}
		}
		
		OWLDataPropertyAssertionAxiom end = df.getOWLDataPropertyAssertionAxiom(
				df.getOWLDataProperty("time:hasEnd", pm), c.getObject(), day);
		manager.addAxiom(ontology, end);

		return true;
	}

	/**
	 * Encodes {@code c} and adds it to the current ontology. The additions are
	 * withdrawn if they make the ontology inconsistent.
	 * 
	 * @param c
	 * @throws Exception
	 *             if the current session is a past session.
	 * @return {@code true} on success and {@code false} on failure.
	 */
	public boolean addConstraint(Constraint c) throws Exception {
		// Although the method declares Exception, the error raised here is an
		// IllegalArgumentException, before any state changes.
		if (!c.isCurrentSession()) {
			throw new IllegalArgumentException(
					"cannot add constraints to past sessions");
		}
		Set<OWLAxiom> additions = new HashSet<>();
		OWLClass objectType = df.getOWLClass(IRI.create(c.getObjectType()));
		// Taken before the consistency check and given back on rollback, so a rejected constraint
		// does not use up a number.
		individualMaxNumber++;
		// For example a super type ending in "#Medication", a type ending in "#Drug" and counter 7
		// give an individual named from "Medication", "Drug" and 7 joined by underscores, assuming
		// Misc.baseName returns those local parts.
		OWLNamedIndividual object = df.getOWLNamedIndividual("#"
				+ Misc.baseName(c.getObjectSuperType()) + "_"
				+ Misc.baseName(c.getObjectType()) + "_" + individualMaxNumber, pm);
		OWLDeclarationAxiom declaration = df.getOWLDeclarationAxiom(object);
		OWLClassAssertionAxiom typeAssertion = df.getOWLClassAssertionAxiom(
				objectType, object);
		String superType = c.getObjectSuperType().replace("#", "#has");
		OWLObjectProperty link = df.getOWLObjectProperty(IRI.create(superType));
		OWLObjectPropertyAssertionAxiom linkAssertion = df
				.getOWLObjectPropertyAssertionAxiom(link, thePatient, object);
		// Ties the new object to the session it was entered in; getAllConstraints reads this link
		// back to decide whether the constraint belongs to the current session.
		OWLObjectPropertyAssertionAxiom sessionAssertion = df
				.getOWLObjectPropertyAssertionAxiom(
						df.getOWLObjectProperty("time:hasSession", pm), object,
						currentSession);

		// collect axioms
		additions.add(declaration);
		additions.add(typeAssertion);
		additions.add(linkAssertion);
		additions.add(sessionAssertion);
		for (Map.Entry<String, Boolean> mod : c.getBoolMods().entrySet()) {
			IRI iri = IRI.create(mod.getKey());
			OWLClassAssertionAxiom boolMod;
			if (mod.getValue()) {
				boolMod = df.getOWLClassAssertionAxiom(df.getOWLClass(iri),
						object);
			} else {
				boolMod = df.getOWLClassAssertionAxiom(
						df.getOWLObjectComplementOf(df.getOWLClass(iri)),
						object);
			}
			additions.add(boolMod);
		}
		for (Map.Entry<String, Integer> mod : c.getIntMods().entrySet()) {
			IRI iri = IRI.create(mod.getKey());
			OWLDataPropertyAssertionAxiom intMod = df
					.getOWLDataPropertyAssertionAxiom(
							df.getOWLDataProperty(iri), object, mod.getValue());
			additions.add(intMod);
			// The containsKey check guards the next call, whose null result would throw when
			// unboxed for a missing key.
			if (c.getBoolMods().containsKey(Misc.STR_TIME + "#CurrentEvent")
					&& c.getBoolMods().get(Misc.STR_TIME + "#CurrentEvent")
					&& mod.getKey().equals(
							Misc.STR_TIME + "#hasBeginning")) {
				// A duration is added only for an object marked as a current event, and only for
				// its hasBeginning value: a beginning of 100 and a value of 130 from
				// Misc.calendarToInt(Misc.today()) give 30.
				int duration = Misc.calendarToInt(Misc.today())
						- mod.getValue();
				OWLDataPropertyAssertionAxiom durationAssertion = df
						.getOWLDataPropertyAssertionAxiom(
								df.getOWLDataProperty("time:hasDuration", pm),
								object, duration);
				additions.add(durationAssertion);
			}
		}

		// add additions to ontology
		manager.addAxioms(ontology, additions);
		// All additions go in together and come out together, declaration included, so a rejected
		// constraint leaves no trace.
		if (!reasoner.isConsistent()) {
			manager.removeAxioms(ontology, additions);
			individualMaxNumber--;
			return false;
		}
		// Runs only on success, so the different-individuals axiom never names a rolled-back
		// object.
		keepAllIndividualsDifferent();
		return true;
	}

	/**
	 * Returns all {@link Constraint}s in the ontology.
	 */
	public Set<Constraint> getAllConstraints() {
		Set<Constraint> result = new HashSet<>();
		// Every object property value of the patient is treated as a constraint object, whatever
		// the property.
		for (Map.Entry<OWLObjectPropertyExpression, Set<OWLIndividual>> i : thePatient
				.getObjectPropertyValues(ontology).entrySet()) {
			OWLEntity property = (OWLEntity) i.getKey();
			// Reverses the "#has" naming by dropping the "has" after the "#" in the property IRI.
			String superType = property.toStringID().replace("#has", "#");
			Set<OWLIndividual> objectSet = i.getValue();
			for (OWLIndividual object : objectSet) {
				Set<OWLClassExpression> types = object.getTypes(ontology);
				Map<String, Boolean> boolMods = new HashMap<>();
				// Mirrors the encoding in addConstraint: a named class maps to true, the
				// complement of a named class to false, and any other class expression is ignored.
				for (OWLClassExpression type : types) {
					if (type instanceof OWLClass) {
						boolMods.put(((OWLClass) type).toStringID(), true);
					} else if (type instanceof OWLObjectComplementOf) {
						OWLClassExpression operand = ((OWLObjectComplementOf) type)
								.getOperand();
						if (operand instanceof OWLClass) {
							boolMods.put(((OWLClass) operand).toStringID(),
									false);
						}
					}
				}
				Map<OWLDataPropertyExpression, Set<OWLLiteral>> data = object
						.getDataPropertyValues(ontology);
				Map<String, Integer> intMods = new HashMap<>();
				for (Map.Entry<OWLDataPropertyExpression, Set<OWLLiteral>> mod : data
						.entrySet()) {
					// Only integer literals are kept; if a property has several, the one iterated
					// last overwrites the others.
					for (OWLLiteral l : mod.getValue()) {
						if (l.isInteger()) {
							intMods.put(((OWLEntity) mod.getKey()).toStringID(),
									l.parseInteger());
						}
					}
				}
				// only the first session of the object is considered
				boolean currentSession = true;
				Set<OWLIndividual> sessions = object
						.getObjectPropertyValues(
								df.getOWLObjectProperty("time:hasSession", pm),
								ontology);
				for (OWLIndividual s : sessions) {
					Set<OWLClassExpression> sessionTypes = s.getTypes(ontology);
					// True only when the linked session is still asserted as time:CurrentEvent, so
					// constraints from ended sessions come back as past ones.
					currentSession = sessionTypes.contains(df.getOWLClass("time:CurrentEvent", pm));
					break;
				}
				// The second argument is always null for constraints rebuilt here.
				Constraint c = new Constraint(superType, null, object, boolMods,
						intMods, currentSession);
				result.add(c);
			}
		}
		return result;
	}

	/**
	 * Adds an axiom to the ontology which makes every individual in the ontology
	 * pairwise different.
	 */
	private void keepAllIndividualsDifferent() {
		Set<OWLNamedIndividual> individuals = ontology
				.getIndividualsInSignature();
		// Every existing different-individuals axiom that names any individual is collected for
		// removal, so earlier versions do not pile up.
		Set<OWLDifferentIndividualsAxiom> differenceAxioms = new HashSet<>();
		for (OWLNamedIndividual i : individuals) {
			differenceAxioms.addAll(ontology.getDifferentIndividualAxioms(i));
		}
		manager.removeAxioms(ontology, differenceAxioms);
		// One axiom over the whole set stands for every pair; with 4 individuals it replaces the 6
		// pairwise statements.
		OWLDifferentIndividualsAxiom differentIndividuals = df
				.getOWLDifferentIndividualsAxiom(individuals);
		manager.addAxiom(ontology, differentIndividuals);
	}

	/**
	 * @return the patient's classes, {@code false} marking complemented ones.
	 */
	public Set<Pair<String, Boolean>> getTypes() {
		// Reads asserted types only, with the same true and false encoding used for constraint
		// modifiers.
		Set<OWLClassExpression> classes = thePatient.getTypes(ontology);
		Set<Pair<String, Boolean>> result = new HashSet<>();
		for (OWLClassExpression c : classes) {
			if (c instanceof OWLClass) {
				result.add(new Pair<>(((OWLClass) c).toStringID(), true));
			} else if (c instanceof OWLObjectComplementOf) {
				OWLClassExpression operand = ((OWLObjectComplementOf) c)
						.getOperand();
				if (operand instanceof OWLClass) {
					result.add(new Pair<>(((OWLClass) operand).toStringID(),
							false));
				}
			}
		}
		return result;
	}

	/**
	 * Asserts a class, or with value false its complement, on the patient; returns false if that
	 * exact assertion already exists or if the reasoner finds the result inconsistent, in which
	 * case the assertion is removed again.
	 */
	public boolean addType(String type, boolean value) {
		OWLClassExpression typeClass = df.getOWLClass(IRI.create(type));
		if (!value) {
			typeClass = df.getOWLObjectComplementOf(typeClass);
		}
		// The duplicate check compares against asserted types, so an equivalent but differently
		// written class is not detected.
		if (thePatient.getTypes(ontology).contains(typeClass)) {
			return false;
		}

		OWLClassAssertionAxiom addition = df.getOWLClassAssertionAxiom(
				typeClass, thePatient);
		manager.addAxiom(ontology, addition);
		if (!reasoner.isConsistent()) {
			manager.removeAxiom(ontology, addition);
			return false;
		}
		return true;
	}

	/**
	 * Removes a class, or with value false its complement, from the patient's asserted types;
	 * returns false if it was not asserted.
	 */
	public boolean removeType(String type, boolean value) {
		OWLClassExpression typeClass = df.getOWLClass(IRI.create(type));
		if (!value) {
			typeClass = df.getOWLObjectComplementOf(typeClass);
		}
		if (!thePatient.getTypes(ontology).contains(typeClass)) {
			return false;
		}

		OWLClassAssertionAxiom removal = df.getOWLClassAssertionAxiom(
				typeClass, thePatient);
		// The removal is not checked with the reasoner.
		manager.removeAxiom(ontology, removal);
		return true;
	}
}
