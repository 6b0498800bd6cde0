import com.clarkparsia.pellet.sparqldl.jena.SparqlDLExecutionFactory;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.ParameterizedSparqlString;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.mindswap.pellet.jena.PelletReasonerFactory;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.PrefixManager;
import org.semanticweb.owlapi.util.DefaultPrefixManager;
import org.semanticweb.owlapi.util.SimpleIRIMapper;

import uk.ac.manchester.cs.owl.owlapi.OWLLiteralImplBoolean;
import uk.ac.manchester.cs.owl.owlapi.OWLObjectHasValueImpl;

/**
 * Loads the schizophrenia ontology once and holds at most one patient. Patient methods without a
 * null check need a loaded patient (see patientLoaded) and otherwise throw NullPointerException.
 */
public class OWLHandler {

    private OWLOntologyManager manager;
    private File ontologyFile;
    private OWLOntology ontology;
    private IRI ontologyIRI;
    private OWLDataFactory df;
    private PrefixManager pm;

    // patient
    private Patient patient;

    // symptoms, diagnoses, measures
    private ArrayList<String> symptoms;
    private ArrayList<String> diagnoses;
    private ArrayList<String> measures;

    // Map: Entitaet E -> Liste von notwendigen Entitaeten fuer E
    private Map<String,ArrayList<String>> classToPreconditionsMap;

    // Menge aller notwendigen Bedingungen
    private Set<String> preconditionsSet;

    // Map: Entitaet E -> Annotation fuer E aus der OWL-Datei
    private Map<String,String> classToAnnotationMap;

    // Map: Klasse C -> Liste der checkMembership-Annotationen von C
    private Map<String, ArrayList<String>> checkMembershipMap;

    // Map: (konkrete) Klasse C -> Liste von Klassen, die eine Empfehlung fuer dieses Konkrete sind
    private Map<String, ArrayList<String>> concreteClassToRecommendationMap;

    // Map: Klasse E -> Liste von Leitlinien, in denen E empfohlen wird
    private Map<String,ArrayList<String>> recommendationClassToGuidelineMap;

    // Map: Klasse C -> trivial oder explizit
    private Map<String,Boolean> preconditionTrivial;

    private ArrayList<String> patientClasses;


    public OWLHandler(){

        // Schizophrenie-Ontologie laden
        try {
            load(Misc.PATH_SCHIZO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get all symptoms, diagnoses, measures
        symptoms = getConcreteClasses("Symptom");
        diagnoses = getConcreteClasses("Diagnosis");
        measures = getConcreteClasses("Measure");

        // Map initialisieren
        checkMembershipMap = new HashMap<>();
        classToPreconditionsMap = new HashMap<>();
        classToAnnotationMap = new HashMap<>();
        preconditionsSet = new HashSet<>();
        recommendationClassToGuidelineMap = new HashMap<>();
        preconditionTrivial = new HashMap<>();
        // init fills the maps, so they must be created before it. The recommendation map is built
        // afterwards from the ontology alone.
        init();

        // Map mit Verweisen von konkreten Klassen zu Empfehlungen erstellen
        concreteClassToRecommendationMap = getLinkFromClassToRecommendation();
    }


    // Funktion, die checkMembership-, precondition-, Label-, guideline- und trivial-Annotations laedt
    private void init(){
        // Only asserted annotations on classes in the signature are read. Property IRIs are
        // matched by substring and the first matching branch wins, so a property containing both
        // "checkMembership" and "precondition" counts only as checkMembership.
        Set<OWLClass> classes = ontology.getClassesInSignature();
        for(OWLClass owlc : classes){

            String className = owlc.getIRI().toString();
            // check-membership-Annotation;
            for(OWLAnnotation annotation : owlc.getAnnotations(ontology)){
                if (annotation.getProperty().getIRI().toString().contains("checkMembership")){
                    // checkMembership and precondition values must be IRIs; a literal value throws
                    // ClassCastException.
                    IRI value = (IRI) annotation.getValue();
                    // create list for this entity if necessary
                    if (checkMembershipMap.get(className) == null){
                        checkMembershipMap.put(className, new ArrayList<String>());
                    }
                    // add membership check in list
                    checkMembershipMap.get(className).add(value.toString());
                }

                // precondition-Annotation
                else if (annotation.getProperty().getIRI().toString().contains("precondition")){
                    IRI value = (IRI) annotation.getValue();
                    // create list for this entity if necessary
                    if (classToPreconditionsMap.get(className) == null){
                        classToPreconditionsMap.put(className, new ArrayList<String>());
                    }
                    // add precondition in list
                    classToPreconditionsMap.get(className).add(value.toString());
                    // add precondition to set of all preconditions
                    preconditionsSet.add(value.toString());
                }

                // Label
                else if (annotation.getProperty().isLabel())
                {
                    OWLLiteral literalValue = (OWLLiteral) annotation.getValue();
                    // wir nehmen nur, wenn Annotation auf Englisch
                    if (literalValue.hasLang("en")) {
                        // If a class has several English labels, the last one read wins.
                        classToAnnotationMap.put(owlc.getIRI().toString(), literalValue.getLiteral());
                    }
                }

                // guideline
                else if(annotation.getProperty().getIRI().toString().contains("guideline")){
                    String str = ((OWLLiteral) annotation.getValue()).getLiteral();
                    if (recommendationClassToGuidelineMap.get(className) == null){
                        recommendationClassToGuidelineMap.put(className, new ArrayList<String>());
                    }
                    recommendationClassToGuidelineMap.get(className).add(str);
                }

                // trivial
                else if(annotation.getProperty().getIRI().toString().contains("trivial")){
                    // The value must be a boolean literal; anything other than "true" is stored as
                    // false.
                    String value = ((OWLLiteralImplBoolean) annotation.getValue()).getLiteral();
                    if(value.equals("true")){
                        preconditionTrivial.put(className, true);
                    }
                    else{
                        preconditionTrivial.put(className, false);
                    }
                }
            }
        }
    }

    // Neuen Patienten anlegen, bei Fehler falsch zurueckgeben
    public boolean addPatient(String patientPath) {
        // The name is the file name without ".owl", and a path without that suffix gets it
        // appended. For example, "data/p1" becomes the file "data/p1.owl" with the name "p1".
        File patientFile = new File(patientPath);
        String name = patientFile.getName();
        if(name.endsWith(".owl")){
            name = name.substring(0,name.indexOf(".owl"));
        }
        else{
            patientFile = new File(patientPath + ".owl");
        }

        try {
            // The patient field is replaced only when construction succeeds; on failure the
            // previously loaded patient stays active.
            patient = new Patient(name, patientFile, true);
            patientClasses = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Patienten laden
    public boolean loadPatient(String patientPath) {
        File patientFile = new File(patientPath);
        String name = patientFile.getName();
        if(name.endsWith(".owl")){
            name = name.substring(0,name.indexOf(".owl"));
        }
        else{
            patientFile = new File(patientPath + ".owl");
        }

        try {
            // Differs from addPatient only in the false passed to Patient; on failure the previous
            // patient stays active.
            patient = new Patient(name, patientFile, false);
            patientClasses = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public void savePatient(){
        patient.save();
    }

    public String getPatientName(){
        if (patient != null){
            return patient.getName();
        }
        return null;
    }

    // Getter fuer symptoms, diagnoses, measures
    public ArrayList<String> getSymptoms() {
        return symptoms;
    }
    public ArrayList<String> getDiagnoses() {
        return diagnoses;
    }
    public ArrayList<String> getMeasures() {
        return measures;
    }

    public boolean patientLoaded(){
        return patient != null;
    }

    // Funktion, um die Ontologie zu laden
    private void load(String ontologyPath) throws OWLOntologyCreationException {
        manager = OWLManager.createOWLOntologyManager();
        ontologyFile = new File(ontologyPath);

        // Annahme: time_rdf.owl befindet sich im Basisverzeichnis
        File timeFile = Misc.FILE_TIME;
        // The mapper must be registered before loading, so that the import of the time ontology
        // resolves to the local file next to the jar instead of its web IRI.
        manager.addIRIMapper(new SimpleIRIMapper(Misc.IRI_TIME, IRI.create(timeFile)));

        // Ontologie in Speicher laden
        ontology = manager.loadOntologyFromOntologyDocument(ontologyFile);

        // gewisse Membervariablen initialisieren
        ontologyIRI = ontology.getOntologyID().getOntologyIRI();
        df = manager.getOWLDataFactory();
        // The default prefix is the ontology IRI, so "#Symptom" later resolves to the ontology IRI
        // followed by "#Symptom".
        pm = new DefaultPrefixManager(ontologyIRI.toString());
    }

    // Funktion, um alle konkreten Klassen von einem Oberbegriff zu finden (hier: Symptom, Diagnose, Massnahme)
    private ArrayList<String> getConcreteClasses(String name) {

        // OWLClass fuer Superclass finden und OWLClass Konkret
        OWLClass superClass = df.getOWLClass("#" + name, pm);
        // Only direct asserted subclasses of Concrete count; inferred subclasses are not
        // considered.
        Set<OWLClassExpression> conc = df.getOWLClass("#Concrete", pm).getSubClasses(ontology);

        ArrayList<String> classes = new ArrayList<>();

        Set<OWLClassExpression> subClasses = superClass.getSubClasses(ontology);
        // The superclass itself is never added; only its asserted descendants are walked.
        Queue<OWLClassExpression> queue = new LinkedList<>(subClasses);

        // BFS
        OWLClassExpression current;
        while((current = queue.poll()) != null) {

            // Anonymous class expressions are neither expanded nor collected.
            if (!(current instanceof OWLClass)) {
                continue;
            }

            OWLClass c = (OWLClass)current;
            for (OWLClassExpression subClass : c.getSubClasses(ontology)) {
                queue.add(subClass);
            }

            if (conc.contains(c)){
                // The full IRI string is stored, not the base name, and the list lookups in
                // getAllConstraints compare against full IRIs.
                classes.add(c.toStringID());
            }

        }

        return classes;
    }

    // Map von konkreten Klassen auf die Liste aller Klassen, von denen sie empfohlen wird
    private Map<String,ArrayList<String>> getLinkFromClassToRecommendation(){

        Map<String,ArrayList<String>> map = new HashMap<>();

        Set<OWLClass> classes = ontology.getClassesInSignature();
        for(OWLClass owlc : classes){

            // durch alle Superklassen iterieren
            for (OWLClassExpression superclass : owlc.getSuperClasses(ontology))
            {

                // wir schauen nur auf solche Klassen, die die Form hasValue
                if(!(superclass instanceof OWLObjectHasValueImpl)){
                    continue;
                }

                OWLObjectHasValueImpl value = (OWLObjectHasValueImpl) superclass;

                // wir schauen uns nur an, ob eine Leitlinie eine Diagnose oder Massnahme empfiehlt
                String propertyName = value.getProperty().getNamedProperty().getIRI().toString();
                // This is a substring test. hasNonRecommendedMeasure and
                // hasNonRecommendedDiagnosis do not contain these names, so they are not matched.
                if(propertyName.contains("hasRecommendedMeasure") || propertyName.contains("hasRecommendedDiagnosis")){
                    // alle Typen des Ziels der Empfehlung (z. B. Sertraline -> Drug)
                    for (OWLClassExpression endClass : value.getValue().getTypes(ontology)) {

                        if(endClass instanceof OWLClass){
                            OWLClass endOwlc = (OWLClass)endClass;
                            // The key is a type of the recommended individual, and the value
                            // collects the classes that carry the restriction.
                            String className = owlc.getIRI().toString();
                            String endClassName = endOwlc.getIRI().toString();

                            if(map.get(endClassName) == null){
                                map.put(endClassName, new ArrayList<String>());
                            }
                            List<String> list = map.get(endClassName);
                            list.add(className);
                        }
                    }
                }
            }

        }

        return map;
    }

    public ArrayList<String> getGuidelineAnnotation(String s){
        // Returns the stored list itself, so changes by the caller alter the map. A fresh empty
        // list is returned when there is none.
        ArrayList<String> annotations = recommendationClassToGuidelineMap.get(s);
        if (annotations == null){
            return new ArrayList<>();
        }
        else{
            return annotations;
        }
    }

    // Funktion welches fuer eine konkrete Klasse einer Empfehlung als String zuruekgibt, falls vorhanden
    public ArrayList<String> getRecommendationClass(String s){

        ArrayList<String> recommendations = concreteClassToRecommendationMap.get(s);
        ArrayList<String> list = new ArrayList<>();
        // falls key nicht in Map, dann dementsprechend null
        if (recommendations == null){
            // null means no class recommends s at all, while an empty list means recommending
            // classes exist but the patient belongs to none of them.
            return null;
        }

        // wir checken, ob die Patientenklasse ueberhaupt in der Liste ist
        if(patientClasses == null){
            // The patient's classes are cached. They are fetched here on first use for each
            // patient and are refreshed by queryForPatientInPreconditionClass.
            queryForPatientClasses();
        }

        for (String str : recommendations){
            if(patientClasses.contains(str)){
                list.add(str);
            }
        }

        return list;
    }

    // Funktion, welche die Klassen bestimmt, die einen Extra-Check-Membershipkommentar besitzen
    public ArrayList<String> getCheckMembershipClasses(String s){
        // Returns null when the class has no checkMembership annotation.
        return checkMembershipMap.get(s);
    }


    private QueryExecution query(Query query){

        // Alternate entries make the imported ontology IRIs load from the local files.
        OntDocumentManager dm = new OntDocumentManager();
        dm.addAltEntry(Misc.STR_TIME, Misc.PATH_TIME);
        dm.addAltEntry(Misc.STR_SCHIZO, Misc.PATH_SCHIZO);

        // Pellet reasoning makes query results include inferred classes and property values, not
        // only asserted ones.
        OntModelSpec s = new OntModelSpec(PelletReasonerFactory.THE_SPEC);
        s.setDocumentManager(dm);

        OntModel patientModel = ModelFactory.createOntologyModel(s);

        try
        {
            // Each call builds a fresh model and reads the patient file from disk, so results
            // reflect what was last written there. Returns null if reading fails. The file is
            // given as a URI, since Jena refuses a plain path with spaces.
            patientModel.read(patient.getFile().getCanonicalFile().toURI().toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return  SparqlDLExecutionFactory.create(query, patientModel);
    }



    public ArrayList<Constraint> getAllConstraints(){

        if(patient == null){
            return new ArrayList<>();
        }

        // The list is new, but its Constraint objects are changed in place below.
        ArrayList<Constraint> constraints = new ArrayList<>(patient.getAllConstraints());
        Map<String, Boolean> boolMods;

        for(Constraint c : constraints){
            boolMods = c.getBoolMods();
            // Only the first key found in symptoms, diagnoses or measures becomes the object type.
            // The break is required, because removing from boolMods while iterating its keySet
            // would throw ConcurrentModificationException on the next step.
            for(String str : boolMods.keySet()){
                if(symptoms.contains(str) || diagnoses.contains(str) || measures.contains(str)){
                    c.setObjectType(str);
                    c.setObjectLabel(getLabel(str));
                    boolMods.remove(str);
                    c.setBoolMods(boolMods);
                    break;
                }
            }
        }
        return constraints;
    }

    // Constraints erstellen und loeschen

    public boolean addConstraint(Constraint constraint) throws Exception {
        return patient.addConstraint(constraint);
    }

    public boolean removeConstraint(Constraint constraint){
        return patient.removeConstraint(constraint);
    }

    public boolean endConstraint(Constraint constraint, int endDate){
        return patient.endConstraint(constraint, endDate);
    }

    public boolean endSession()
    {
        return patient.endSession();
    }

    // Funktion, die alle Klassen des Patienten bestimmt, also alle Klassen, von denen der Patient eine Instanz ist
    private ArrayList<String> queryForPatientClasses(){

        String patientIRI = patient.getIRIString();

        ParameterizedSparqlString queryString = new ParameterizedSparqlString();
        queryString.setNsPrefix("schizophrenia", Misc.STR_SCHIZO + "#");
        queryString.setNsPrefix("rdfs", "http://www.w3.org/2000/01/rdf-schema#");

        queryString.append("SELECT ?class WHERE{");
        // The individual IRI is the patient IRI string, "#" and the name; IRI string "X" and name
        // "p1" give "<X#p1>".
        queryString.append("<" + patientIRI + "#" + patient.getName() + ">" + " a ?class.");
        queryString.append("}");

        QueryExecution exec = query(queryString.asQuery());
        ResultSet rs = exec.execSelect();
        ArrayList<String> classes = new ArrayList<>();


        while (rs.hasNext()){
            QuerySolution qs = rs.next();
            String className = qs.getResource("class").toString();
            classes.add(className);
        }
        exec.close();
        // Refreshes the cache used by getRecommendationClass.
        patientClasses = classes;
        return classes;
    }

    // Funktion, die bestimmt, ob der Patient im Komplement der Klasse className ist
    private boolean queryPatientInComplementOf(String className){
        String patientIRI = patient.getIRIString();

        ParameterizedSparqlString queryString = new ParameterizedSparqlString();
        queryString.setNsPrefix("schizophrenia", Misc.STR_SCHIZO + "#");
        queryString.setNsPrefix("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
        queryString.setNsPrefix("owl", "http://www.w3.org/2002/07/owl#");

        queryString.append("ASK {");
        // The class is addressed by its base name in the schizophrenia namespace, so the
        // precondition must belong to that namespace.
        queryString.append("<" + patientIRI + "#" + patient.getName() + ">" + " a [owl:complementOf " + "schizophrenia:" + Misc.baseName(className) + " ]. }");

        QueryExecution exec = query(queryString.asQuery());
        // Under the open-world assumption, false only means non-membership cannot be proven, not
        // that the patient is a member.
        boolean result = exec.execAsk();
        exec.close();
        return result;
    }

    // Funktion, die fuer Preconditions checkt, ob sie erfuellt werden oder nicht. Diese wird als Map zurueckgegeben, bei der
    // der Key die Klasse ist, bei dem die Preconditions erfuellt werden sollen, und wobei der Value eine Liste aus String Arrays der Laenge 2 beinhaltet.
    // Hierbei ist jedes String-Array ein Precondition-Eintrag, wobei der erste Eintrag der Name der Precondition und der zweite Eintrag
    // "yes" (erfuellt), "no" (nicht erfuellt) oder "unknown" (nicht bekannt ob erfuellt oder nicht) ist.
    public Map<String, ArrayList<String[]>> queryForPatientInPreconditionClass(){

        Map<String, ArrayList<String[]>> map = new HashMap<>();
        // Classes without preconditions get no entry, so the map may be empty.
        ArrayList<String> classes = queryForPatientClasses();

        // Iteriere durch alle Klassen des Patienten und deren Preconditions
        for (String className : classes){
            List<String> preconditions = classToPreconditionsMap.get(className);
            if (preconditions == null){
                continue;
            }
            for (String precondition : preconditions){
                String[] array = new String[2];
                array[0] = precondition;
                // Three states are needed because a precondition may be neither proven nor
                // refuted. The reasoner is asked only when the precondition is not already among
                // the patient's classes.
                if(classes.contains(precondition)){
                    array[1] = "yes";
                }
                else if(queryPatientInComplementOf(precondition)){
                    array[1] = "no";
                }
                else{
                    array[1] = "unknown";
                }

                if(map.get(className) == null)
                {
                    map.put(className, new ArrayList<String[]>());
                }
                map.get(className).add(array);
            }
        }

        return map;
    }

    // Funktion, die die empfohlen Diagnosen oder Massnahmen fuer einen speziellen Patienten bestimmt, je nachdem, welcher Type
    // als Argument uebergeben wird
    private ArrayList<String> queryForRecommended(String type){

        String patientIRI = patient.getIRIString();
        String patientNameFull = "<" + patientIRI + "#" + patient.getName() + ">";

        ParameterizedSparqlString queryString = new ParameterizedSparqlString();
        queryString.setNsPrefix("schizophrenia", Misc.STR_SCHIZO + "#");
        queryString.setNsPrefix("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
        queryString.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

        queryString.append("SELECT ?diag WHERE{");

        // Recommended Diagnosis
        if (type.equals("Diagnosis")){
            queryString.append(patientNameFull + " schizophrenia:hasRecommendedDiagnosis ?diag.");
            // Individuals also linked by the non-recommended property are excluded.
            queryString.append("FILTER NOT EXISTS { " + patientNameFull + " schizophrenia:hasNonRecommendedDiagnosis ?diag}.");
        }

        // Recommended Measure
        else if (type.equals("Measure")){
            queryString.append(patientNameFull + " schizophrenia:hasRecommendedMeasure ?diag.");
            queryString.append("FILTER NOT EXISTS { " + patientNameFull + " schizophrenia:hasNonRecommendedMeasure ?diag}.");
        }

        // Falsche Type Eingabe
        else{
            // Any type other than "Diagnosis" or "Measure" returns null.
            return null;
        }

        queryString.append("}");

        QueryExecution exec = query(queryString.asQuery());
        ResultSet rs = exec.execSelect();
        ArrayList<String> diag = new ArrayList<>();

        while (rs.hasNext()){
            QuerySolution qs = rs.next();
            Individual ind = qs.getResource("diag").as(Individual.class);
            // Only direct classes are listed. If there are several, the last one from the iterator
            // is kept, and an individual with none yields an empty string.
            ExtendedIterator<OntClass> iter = ind.listOntClasses(true);

            String str = "";
            while (iter.hasNext()){
                OntClass c = iter.next();
                str = c.toString();
            }

            diag.add(str);
        }
        exec.close();

        return diag;
    }

    // Funkionen, die die empfohlene Diagnose bzw. Massnahme bestimmen
    public ArrayList<String> queryForRecommendedDiagnosis(){
        return queryForRecommended("Diagnosis");
    }
    public ArrayList<String> queryForRecommendedMeasure(){
        return queryForRecommended("Measure");
    }

    // Explizite Preconditions auslesen
    public ArrayList<Pair<String, Boolean>> getExplicitPreconditions(){

        Set<Pair<String, Boolean>> types = patient.getTypes();
        ArrayList<Pair<String, Boolean>> explicitPreconditions = new ArrayList<>();

        for(Pair<String, Boolean> pair : types)
        {
            // wir nehmen uns nur die Preconditions heraus
            if(!preconditionsSet.contains(pair.fst))
            {
                continue;
            }

            explicitPreconditions.add(pair);

        }

        return explicitPreconditions;
    }

    // Explizite Precondition hinzufuegen
    public boolean addType(String className, boolean canBeRecommendation){
        return patient.addType(className, canBeRecommendation);
    }

    // Explizite Precondition loeschen
    public boolean removeType(String className, boolean canBeRecommendation){
        return patient.removeType(className, canBeRecommendation);
    }

    // Funktion, welche fuer einen String s, der eine Klasse darstellt, das Label zurueckgibt. Falls es kein Label hat, wird
    // die Base von s genommen
    public String getLabel(String s){
        String annotation = classToAnnotationMap.get(s);
        // Falls Klasse nicht in Map, dann kein englisches Label dazu
        if (annotation == null){
            // For example, "...#Insomnia" without an English label yields "Insomnia".
            return Misc.baseName(s);
        }
        return annotation;
    }

    // Gibt zurueck, ob eine Precondition trivial ist
    public boolean isTrivial(String precondition){
        // The precondition must carry a trivial annotation; otherwise get returns null and
        // unboxing throws NullPointerException.
        return preconditionTrivial.get(precondition);
    }

}
