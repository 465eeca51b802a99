package wfis.parber;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.transform.CompileStatic;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.codehaus.groovy.ast.ClassCodeVisitorSupport;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.Parameter;
import org.codehaus.groovy.ast.expr.ArgumentListExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.MethodCall;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.customizers.ASTTransformationCustomizer;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.codehaus.groovy.transform.sc.StaticCompilationMetadataKeys;
import org.codehaus.groovy.transform.stc.AbstractTypeCheckingExtension;
import org.codehaus.groovy.transform.stc.ExtensionMethodNode;
import org.codehaus.groovy.transform.stc.StaticTypeCheckingVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.ViewProperties;

/**
 * Check source submitted to the compiler for permitted operations. This
 * uses a white list of permitted operations.
 */
public final class GroovyCheckerParBer extends AbstractTypeCheckingExtension {

    /* logger for the class */
    private static final Logger LOGGER = LoggerFactory.getLogger(GroovyCheckerParBer.class);

    /**
     * List of supported methods.
     */
    public static final List<String> WHITE_LIST_METHODS_DEFAULT = Collections.unmodifiableList(Arrays.asList(
        "GroovyScriptedClass#",
        MesswertBerechnerAbstract.class.getName() + "#",
        "java.lang.Double#",
        "java.lang.Integer#",
        "java.lang.Math#",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#abs",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#compareTo",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#contains",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#div",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#each",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#equals",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#every",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#max",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#min",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#minus",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#mod",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#multiply",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#or",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#plus",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#power",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#print",
        "org.codehaus.groovy.runtime.DefaultGroovyMethods#println",
        "org.codehaus.groovy.runtime.StringGroovyMethods#plus"
    ));

    /**
     * This is the list of supported methods, including additional methods read
     * from the database.
     */
    private static final List<String> WHITE_LIST_METHODS = new ArrayList<>(WHITE_LIST_METHODS_DEFAULT);

    /**
     * List of supported languages imports.
     */
    public static final List<String> WHITE_LIST_IMPORTS_DEFAULT = Collections.unmodifiableList(Arrays.asList(
        MesswertBerechnerAbstract.class.getName(),
        "java.lang.Math",
        "java.lang.Object"
    ));


    /**
     * This is the list of supported imports, including additional imports read
     * from the database.
     */
    private static final List<String> WHITE_LIST_IMPORTS = new ArrayList<>(WHITE_LIST_IMPORTS_DEFAULT);

    /**
     * List of supported receivers.
     */
    public static final List<Class> WHITE_LIST_RECEIVERS_DEFAULT = Collections.unmodifiableList(Arrays.asList(
        MesswertBerechnerAbstract.class,
        Object.class
    ));

    /**
     * This is the list of supported receivers, including additional classes
     * read from the database.
     */
    private static final List<Class> WHITE_LIST_RECEIVERS = new ArrayList<>(WHITE_LIST_RECEIVERS_DEFAULT);

    /**
     * List of additional imports which are added by the compiler.
     */
    public static final List<String> ADDED_IMPORTS_DEFAULT = Collections.unmodifiableList(Arrays.asList(
        "wfis.parber.MesswertBerechnerAbstract",
        "java.lang.Math"
    ));

    /**
     * This is the list of imports added by the compiler, including additional
     * imports read from the database.
     */
    private static final List<String> ADDED_IMPORTS = new ArrayList<>(ADDED_IMPORTS_DEFAULT);

    /**
     * Splits property values separated by commas or newlines.
     */
    private static final Pattern PROPERTY_SPLIT_PATTERN = Pattern.compile("[,\n]");


    /*
     * This class is instantiated by Groovy.
     */
    public GroovyCheckerParBer(StaticTypeCheckingVisitor typeCheckingVisitor) {
        super(typeCheckingVisitor);
    }


    /**
     * Load properties from view parameters for the given view
     *
     * @param dataSource datasource
     * @param viewName View collection name
     */
    public static void initialiseForView(DataSource dataSource, String viewName) {
        // All four lists are static and shared. Each call resets them to their defaults and then
        // adds this view's entries, so the latest call decides what every later compilation
        // accepts. With the defaults, ADDED_IMPORTS stays a subset of WHITE_LIST_IMPORTS.
        createExtendedStringList(WHITE_LIST_METHODS, WHITE_LIST_METHODS_DEFAULT,
            dataSource, viewName, "WHITE_LIST_METHODS");

        createExtendedStringList(WHITE_LIST_IMPORTS, WHITE_LIST_IMPORTS_DEFAULT,
            dataSource, viewName, "WHITE_LIST_IMPORTS");

        createExtendedStringList(ADDED_IMPORTS, ADDED_IMPORTS_DEFAULT,
            dataSource, viewName, "ADDED_IMPORTS");

        createExtendedClassList(WHITE_LIST_RECEIVERS, WHITE_LIST_RECEIVERS_DEFAULT,
            dataSource, viewName, "WHITE_LIST_RECEIVERS");
    }


    /**
     * Load properties from database
     *
     * @param targetList list to modify
     * @param startingValues default values to start with
     * @param dataSource datasource
     * @param viewName view name to load properties from
     * @param propertyName property name to load
     */
    private static void createExtendedStringList(List<String> targetList,
                                                 List<String> startingValues,
                                                 DataSource dataSource,
                                                 String viewName,
                                                 String propertyName) {
        // Clearing before adding stops entries from an earlier view from piling up. An empty
        // property or a failed load leaves exactly the defaults.
        targetList.clear();
        targetList.addAll(startingValues);

        try {
            String property = ViewProperties.loadProperty(dataSource, viewName, propertyName);
            if (Strings.isNullOrEmpty(property)) {
                return;
            }

            // For example, "java.lang.String#length,\n java.util.List" yields two entries after
            // trimming. Empty parts from ",," or a trailing newline are dropped, and trim also
            // removes a trailing carriage return.
            for (String part : PROPERTY_SPLIT_PATTERN.split(property)) {
                String name = part.trim();
                if (!Strings.isNullOrEmpty(name)) {
                    targetList.add(name);
                }
            }
        } catch (SQLException exc) {
            // On failure the defaults are kept and compilation can still go ahead with them.
            LOGGER.warn("Failed to load property " + propertyName + " for view " + viewName, exc);
        }
    }


    /**
     * Load properties from database referencing classes
     *
     * @param targetList list to modify
     * @param startingValues default values to start with
     * @param dataSource datasource
     * @param viewName view name to load properties from
     * @param propertyName property name to load
     */
    private static void createExtendedClassList(List<Class> targetList,
                                                List<Class> startingValues,
                                                DataSource dataSource,
                                                String viewName,
                                                String propertyName) {
        targetList.clear();
        targetList.addAll(startingValues);

        try {
            String property = ViewProperties.loadProperty(dataSource, viewName, propertyName);
            if (Strings.isNullOrEmpty(property)) {
                return;
            }

            addPropertyToTargetList(targetList, property, viewName);
        } catch (SQLException exc) {
            LOGGER.warn("Failed to load property " + propertyName + " for view " + viewName, exc);
        }
    }


    /**
     * Add properties to target list by loading the named classes
     *
     * @param targetList list to modify
     * @param property property to load
     * @param viewName view name for logging purposes
     */
    private static void addPropertyToTargetList(List<Class> targetList,
                                                String property,
                                                String viewName) {
        ClassLoader classLoader = GroovyCheckerParBer.class.getClassLoader();
        // Each name is loaded on its own, so an unknown class is logged and skipped while the rest
        // are still added. Names must be visible to this class's class loader.
        for (String part : PROPERTY_SPLIT_PATTERN.split(property)) {
            try {
                String name = part.trim();
                if (!Strings.isNullOrEmpty(name)) {
                    Class<?> clazz = classLoader.loadClass(name);
                    targetList.add(clazz);
                }
            } catch (ClassNotFoundException exc) {
                LOGGER.warn("Could not find class " + part + " for view " + viewName, exc);
            }
        }
    }



    /**
     * Construct a class from the given Groovy code. Only permitted
     * methods are included.
     *
     * @param groovyCode Groovy code to evaluate
     * @return Class from GroovyCode
     * @throws IOException If class could not be constructed.
     */
    static Class<?> createClassFromGroovy(String groovyCode) throws IOException {
        // Set up AST customiser for security checks
        SecureASTCustomizer sac = new SecureASTCustomizer();
        // One list controls all four import kinds: plain, static, star and static star.
        sac.setIndirectImportCheckEnabled(true);
        sac.setImportsWhitelist(WHITE_LIST_IMPORTS);
        sac.setStaticImportsWhitelist(WHITE_LIST_IMPORTS);
        sac.setStarImportsWhitelist(WHITE_LIST_IMPORTS);
        sac.setStaticStarImportsWhitelist(WHITE_LIST_IMPORTS);
        sac.setReceiversClassesWhiteList(WHITE_LIST_RECEIVERS);
        sac.setPackageAllowed(false);
        sac.setClosuresAllowed(false);

        // Set up AST customiser for static compilation
        ASTTransformationCustomizer astcz = new ASTTransformationCustomizer(
            Collections.singletonMap("extensions", Collections.singletonList(GroovyCheckerParBer.class.getName())),
            CompileStatic.class);

        // Automatically import some classes for the scripts
        ImportCustomizer imports = new ImportCustomizer().addImports(ADDED_IMPORTS.toArray(String[]::new));

        // set up compiler configuration
        CompilerConfiguration config = new CompilerConfiguration();
        // The ASTTransformationCustomizer applies CompileStatic with this class as its type
        // checking extension. Groovy then instantiates this class and calls onMethodSelection for
        // every method the static compiler resolves.
        config.addCompilationCustomizers(new CompilationCustomizer[]{imports, astcz, sac});

        // construct a Groovy class loader using the compiler configuration
        ClassLoader parentClassLoader = GroovyCheckerParBer.class.getClassLoader();
        try {
          // The checked exceptions thrown inside the action reach this method wrapped in a
          // PrivilegedActionException.
          return AccessController.doPrivileged(
                  (PrivilegedExceptionAction<Class<?>>) () -> {
                      try (GroovyClassLoader gcl = new GroovyClassLoader(
                              parentClassLoader, config)) {
                          // The fixed class name GroovyScriptedClass matches the
                          // "GroovyScriptedClass#" whitelist entry, so calls to the script's own
                          // methods pass the check.
                          GroovyCodeSource groovyCodeSource
                                  = new GroovyCodeSource(groovyCode,
                                  "GroovyScriptedClass", "/GEW_PAR_BER");

                          return gcl.parseClass(groovyCodeSource);
                      }
                  });
        } catch (PrivilegedActionException failure) {
            // Rethrows the cause as is if it is a CompilationFailedException, an IOException, a
            // RuntimeException or an Error. Any other checked cause reaches the
            // IllegalStateException below.
            Throwables.propagateIfPossible(failure.getCause(),
                CompilationFailedException.class, IOException.class);

            // should never reach here
            throw new IllegalStateException(failure);
        }
    }


    @Override
    public void onMethodSelection(Expression expression, MethodNode target) {
        // Matching is by prefix. "java.lang.Math#sqrt(double)" passes through "java.lang.Math#",
        // and "DefaultGroovyMethods#plus" covers every overload and every method whose name starts
        // with plus.
        String descriptor = createMethodSignature(target);
        LOGGER.debug("Checking {},{} {} -> {}",
            target.getLineNumber(), target.getColumnNumber(),
            expression.getText(), descriptor);

        if (WHITE_LIST_METHODS.stream().noneMatch(descriptor::startsWith)) {
            LOGGER.debug("{} Denied!", descriptor);
            // Throwing here aborts compilation of the whole script.
            throw new IllegalStateException("Method call not allowed: " + descriptor);
        }
    }


    @Override
    public void afterVisitMethod(MethodNode node) {
        LOGGER.info("Visited: {}", node);
        // Property access is not routed through onMethodSelection. This visitor checks property
        // expressions separately once each method body has been visited.
        PropertyExpressionChecker visitor = new PropertyExpressionChecker(context.getSource());
        visitor.visitMethod(node);
    }


    @Override
    public boolean handleUnresolvedProperty(PropertyExpression pexp) {
        LOGGER.info("handleUnresolvedProperty: {}", pexp);
        return super.handleUnresolvedProperty(pexp);
    }


    @Override
    public List<MethodNode> handleMissingMethod(ClassNode receiver,
                                                String name,
                                                ArgumentListExpression argumentList,
                                                ClassNode[] argumentTypes,
                                                MethodCall call) {
        LOGGER.info("Finding candidates for {}#{}({})", receiver.getName(), name, argumentTypes);
        return super.handleMissingMethod(receiver, name, argumentList, argumentTypes, call);
    }


    /**
     * Create a descriptive string for the method
     *
     * @param node MethodNode to create signature for
     * @return string describing method
     */
    private static String createMethodSignature(MethodNode node) {
        // Extension methods are unwrapped to their static declaring method, so the descriptor
        // names the DefaultGroovyMethods or StringGroovyMethods class that the whitelist lists
        // instead of the receiver type. For example, a call to abs on a number becomes
        // "org.codehaus.groovy.runtime.DefaultGroovyMethods#abs(java.lang.Number)".
        if (node instanceof ExtensionMethodNode) {
            return createMethodSignature(((ExtensionMethodNode)node).getExtensionMethodNode());
        }

        StringBuilder methodSignature = new StringBuilder();
        // toString(false) gives the class name without generics, which is the form the whitelist
        // prefixes use.
        methodSignature.append(node.getDeclaringClass().toString(false));
        methodSignature.append('#');
        methodSignature.append(node.getName());
        methodSignature.append('(');
        List<String> types = new ArrayList<>();
        for (Parameter parameter : node.getParameters()) {
            types.add(nodeToString(parameter.getOriginType()));
        }

        methodSignature.append(String.join(",", types));
        methodSignature.append(')');

        return methodSignature.toString();
    }


    /**
     * Convert node, maybe array, to string
     *
     * @param node ClassNode to describe
     * @return string describing node
     */
    private static String nodeToString(ClassNode node) {
        // Arrays are rendered recursively. A String[][] parameter becomes "java.lang.String[][]".
        return node.isArray() ? nodeToString(node.getComponentType()) + "[]" : node.toString(false);
    }


    /**
     * Traverse the source code AST and ensure that property expressions are
     * permitted.
     */
    private static class PropertyExpressionChecker extends ClassCodeVisitorSupport {

        /**
         * Needed by compiler
         */
        private final SourceUnit unit;


        /**
         * Create instance of the PropertyExpressionChecker
         * @param unit SourceUnit being checked.
         */
        PropertyExpressionChecker(SourceUnit unit) {
            this.unit = unit;
        }


        @Override
        protected SourceUnit getSourceUnit() {
            return unit;
        }


        @Override
        public void visitPropertyExpression(PropertyExpression expression) {
            // The super call runs first, so nested property expressions are checked before the
            // outer one.
            super.visitPropertyExpression(expression);
            ClassNode owner = (ClassNode) expression.getObjectExpression()
                .getNodeMetaData(StaticCompilationMetadataKeys.PROPERTY_OWNER);
            if (owner == null) {
                LOGGER.debug("No owner");
                return;
            }

            // Properties use the same whitelist as methods but have no parameter list. For
            // example, "java.lang.Math#PI" passes through the "java.lang.Math#" prefix.
            String descriptor = nodeToString(owner) + "#" + expression.getPropertyAsString();

            if (WHITE_LIST_METHODS.stream().noneMatch(descriptor::startsWith)) {
                LOGGER.debug("Denied  {} -> {}", expression.getText(), descriptor);
                throw new IllegalStateException("Method call not allowed: " + descriptor);
            } else {
                LOGGER.debug("Allowed  {} -> {}", expression.getText(), descriptor);
            }
        }
    }
}
