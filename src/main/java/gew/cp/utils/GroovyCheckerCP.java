/*
 * Runs Groovy script text under static compilation inside a whitelist sandbox, and also acts as
 * the type-checking extension that enforces that whitelist while the script compiles.
 * executeGroovyCode builds a fresh compiler configuration that restricts imports and receiver
 * classes, forbids package declarations and closures, and applies CompileStatic with this class
 * registered as extension. The compiler therefore calls onMethodSelection, afterVisitMethod and
 * the unresolved-variable hook while the script is parsed. Any call or property whose descriptor
 * starts with no entry of WHITE_LIST_METHODS throws and aborts parsing before the script runs. The
 * whitelists are static lists shared by all callers; initialiseForView resets them to their
 * defaults and appends view-specific entries, so it must run before any script that needs those
 * entries.
 */
package gew.cp.utils;

import com.google.common.base.Strings;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import groovy.transform.CompileStatic;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.codehaus.groovy.ast.expr.VariableExpression;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.customizers.ASTTransformationCustomizer;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.transform.sc.StaticCompilationMetadataKeys;
import org.codehaus.groovy.transform.stc.AbstractTypeCheckingExtension;
import org.codehaus.groovy.transform.stc.ExtensionMethodNode;
import org.codehaus.groovy.transform.stc.StaticTypeCheckingVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.ViewProperties;

public final class GroovyCheckerCP extends AbstractTypeCheckingExtension {

	private static final Logger LOGGER = LoggerFactory.getLogger(GroovyCheckerCP.class);
	/**
	 * Splits property text on commas and newlines, so "a, b\nc" yields "a", " b" and "c", which
	 * are trimmed afterwards.
	 */
	private static final Pattern PROPERTY_SPLIT_PATTERN = Pattern.compile("[,\n]");

	/**
	 * Per-thread map from binding variable names to their static types, read by the checker while
	 * the same thread compiles a script.
	 */
	public static final ThreadLocal<Map<String, ClassNode>> VAR_TYPES = new ThreadLocal<>();

	/**
	 * Prefixes of allowed descriptors of the form class#name(paramTypes); an entry that ends after
	 * '#' or after the name admits every method or overload starting with it, e.g.
	 * "java.lang.Double#" allows all Double methods.
	 */
	public static final List<String> WHITE_LIST_METHODS_DEFAULT = Collections
			.unmodifiableList(Arrays.asList("groovy.lang.Script#<init>",
					"org.codehaus.groovy.runtime.InvokerHelper#runScript", "java.lang.Double#", "java.lang.Integer#",
					"java.lang.Math#", "org.codehaus.groovy.runtime.DefaultGroovyMethods#abs",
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
					"org.codehaus.groovy.runtime.StringGroovyMethods#plus"));
	/**
	 * Working copy read on every compile; this list and the other working lists below are reset to
	 * their defaults and extended by initialiseForView.
	 */
	public static final List<String> WHITE_LIST_METHODS = new ArrayList<>(WHITE_LIST_METHODS_DEFAULT);

	/**
	 * Used alike for plain, static, star and static-star imports.
	 */
	public static final List<String> WHITE_LIST_IMPORTS_DEFAULT = Collections
			.unmodifiableList(Arrays.asList("java.lang.Math", "java.lang.Object"));
	public static final List<String> WHITE_LIST_IMPORTS = new ArrayList<>(WHITE_LIST_IMPORTS_DEFAULT);

	/**
	 * Receiver classes accepted by the SecureASTCustomizer.
	 */
	public static final List<Class> WHITE_LIST_RECEIVERS_DEFAULT = Collections.singletonList(Object.class);
	public static final List<Class> WHITE_LIST_RECEIVERS = new ArrayList<>(WHITE_LIST_RECEIVERS_DEFAULT);

	/**
	 * Imports added to every script before compilation.
	 */
	public static final List<String> ADDED_IMPORTS_DEFAULT = Collections.singletonList("java.lang.Math");
	public static final List<String> ADDED_IMPORTS = new ArrayList<>(ADDED_IMPORTS_DEFAULT);

	public GroovyCheckerCP(StaticTypeCheckingVisitor typeCheckingVisitor) {
		super(typeCheckingVisitor);
	}

	/**
	 * Because the lists are static, the entries loaded for this view apply to all later
	 * compilations, whichever view they serve.
	 */
	public static void initialiseForView(DataSource dataSource, String viewName) {
		createExtendedStringList(WHITE_LIST_METHODS, WHITE_LIST_METHODS_DEFAULT, dataSource, viewName,
				"WHITE_LIST_METHODS");
		createExtendedStringList(WHITE_LIST_IMPORTS, WHITE_LIST_IMPORTS_DEFAULT, dataSource, viewName,
				"WHITE_LIST_IMPORTS");
		createExtendedStringList(ADDED_IMPORTS, ADDED_IMPORTS_DEFAULT, dataSource, viewName, "ADDED_IMPORTS");
		createExtendedClassList(WHITE_LIST_RECEIVERS, WHITE_LIST_RECEIVERS_DEFAULT, dataSource, viewName,
				"WHITE_LIST_RECEIVERS");
	}

	/**
	 * Refills targetList from startingValues first, so entries from an earlier view never
	 * accumulate; a null or empty property, or a failed query, leaves just the defaults, and blank
	 * pieces such as the one between two adjacent commas are skipped.
	 */
	private static void createExtendedStringList(List<String> targetList, List<String> startingValues,
			DataSource dataSource, String viewName, String propertyName) {
		targetList.clear();
		targetList.addAll(startingValues);

		try {
			String property = ViewProperties.loadProperty(dataSource, viewName, propertyName);
			if (Strings.isNullOrEmpty(property)) {
				return;
			}
			for (String part : PROPERTY_SPLIT_PATTERN.split(property)) {
				String name = part.trim();
				if (!Strings.isNullOrEmpty(name)) {
					targetList.add(name);
				}
			}
		} catch (SQLException exc) {
			LOGGER.warn("Failed to load property " + propertyName + " for view " + viewName, exc);
		}
	}

	/**
	 * Same reset-then-extend rule as for strings, but each name is turned into a class; a missing
	 * or empty property, or a SQLException, leaves only the defaults.
	 */
	private static void createExtendedClassList(List<Class> targetList, List<Class> startingValues,
			DataSource dataSource, String viewName, String propertyName) {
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
	 * Loads each trimmed name through this class's class loader; an unknown class is logged and
	 * skipped while the remaining names are still added.
	 */
	private static void addPropertyToTargetList(List<Class> targetList, String property, String viewName) {
		ClassLoader classLoader = GroovyCheckerCP.class.getClassLoader();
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
	 * Creates the thread's map on first use, so the returned map is never null and later calls on
	 * the same thread get the same map.
	 */
	public final static Map<String, ClassNode> getVarTypes() {
		Map<String, ClassNode> varTypes = VAR_TYPES.get();
		if (varTypes == null) {
			varTypes = new HashMap<>();
			VAR_TYPES.set(varTypes);
		}
		return varTypes;
	}

	/**
	 * Replaces the thread's variable types with the given ones before compiling, so types left by
	 * an earlier script on this thread do not apply to this one.
	 */
	public static Object executeGroovyCode(final String groovyCode, Binding bindings,
			Map<String, ClassNode> variableTypes) {
		final Map<String, ClassNode> varTypes = getVarTypes();
		varTypes.clear();
		varTypes.putAll(variableTypes);
		return executeGroovyCode(groovyCode, bindings);
	}

	/**
	 * Compiles and runs the script, returning whatever its run method returns.
	 */
	public static Object executeGroovyCode(final String groovyCode, Binding bindings) {
		final SecureASTCustomizer sac = new SecureASTCustomizer();
		// Also checks classes referenced by fully qualified name in the code, not only those named
		// in import statements.
		sac.setIndirectImportCheckEnabled(true);
		sac.setImportsWhitelist(WHITE_LIST_IMPORTS);
		sac.setStaticImportsWhitelist(WHITE_LIST_IMPORTS);
		sac.setStarImportsWhitelist(WHITE_LIST_IMPORTS);
		sac.setStaticStarImportsWhitelist(WHITE_LIST_IMPORTS);
		sac.setReceiversClassesWhiteList(WHITE_LIST_RECEIVERS);
		sac.setPackageAllowed(false);
		sac.setClosuresAllowed(false);

		// Applies CompileStatic with this class as type-checking extension, which makes the
		// compiler create an instance per compilation and call the overrides below.
		final ASTTransformationCustomizer astcz = new ASTTransformationCustomizer(
				Collections.singletonMap("extensions", Collections.singletonList(GroovyCheckerCP.class.getName())),
				CompileStatic.class);
		final ImportCustomizer imports = new ImportCustomizer().addImports(ADDED_IMPORTS.toArray(String[]::new));
		final CompilerConfiguration config = new CompilerConfiguration();
		config.addCompilationCustomizers(new CompilationCustomizer[] { imports, astcz, sac });
		final ClassLoader parentClassLoader = GroovyCheckerCP.class.getClassLoader();
		final GroovyShell shell = new GroovyShell(parentClassLoader, bindings, config);
		// Whitelist violations throw here, during compilation, so code that fails a check is not
		// run.
		Script script = shell.parse(groovyCode);
		try {
			return script.run();
		} finally {
			Class<? extends Script> clazz = script.getClass();
			// Removes the generated script class from the Groovy runtime's metaclass registry
			// whether run returned or threw, so each call's fresh class does not stay registered.
			InvokerHelper.removeClass(clazz);
		}
	}

	/**
	 * Called for each method the static type checker binds; Math.abs(int) yields
	 * "java.lang.Math#abs(int)", which matches "java.lang.Math#", while a call on an unlisted
	 * class throws and fails the compilation.
	 */
	@Override
	public void onMethodSelection(Expression expression, MethodNode target) {
		final String descriptor = createMethodSignature(target);
		LOGGER.debug("Checking {},{} {} -> {}", target.getLineNumber(), target.getColumnNumber(),
				expression.getText(), descriptor);
		if (WHITE_LIST_METHODS.stream().noneMatch(descriptor::startsWith)) {
			LOGGER.debug("{} Denied!", descriptor);
			throw new RuntimeException("Method call not allowed: " + descriptor);
		}
	}

	/**
	 * Runs after a method body has been type-checked, when owner metadata for property accesses is
	 * available, and walks the body again to apply the whitelist to property expressions.
	 */
	@Override
	public void afterVisitMethod(final MethodNode node) {
		LOGGER.debug("Visited: {}", node);
		PropertyExpressionChecker visitor = new PropertyExpressionChecker(context.getSource());
		visitor.visitMethod(node);
	}

	/**
	 * For a dynamic variable, one that comes from the binding, the type registered under its name
	 * in the thread's map is stored so static compilation can treat it as typed; returning true
	 * marks it resolved, otherwise the default handling decides.
	 */
	@Override
	public boolean handleUnresolvedVariableExpression(final VariableExpression variable) {
		final Map<String, ClassNode> variableTypes = VAR_TYPES.get();
		if (isDynamic(variable)) {
			final ClassNode variableType = variableTypes.get(variable.getName());
			if (variableType != null) {
				LOGGER.debug("Variable '{}' is of type {}.", variable.getName(), variableType);
				storeType(variable, variableType);
				return true;
			}
		}
		LOGGER.debug("Unknown variable: {}.", variable.getName());
		return super.handleUnresolvedVariableExpression(variable);
	}

	/**
	 * Only logs and leaves the decision to the default handling.
	 */
	@Override
	public boolean handleUnresolvedProperty(PropertyExpression pexp) {
		LOGGER.debug("handleUnresolvedProperty: {}", pexp);
		return super.handleUnresolvedProperty(pexp);
	}

	/**
	 * Only logs the lookup and returns the default candidates.
	 */
	@Override
	public List<MethodNode> handleMissingMethod(ClassNode receiver, String name, ArgumentListExpression argumentList,
			ClassNode[] argumentTypes, MethodCall call) {
		LOGGER.debug("Finding candidates for {}#{}({})", receiver.getName(), name, argumentTypes);
		return super.handleMissingMethod(receiver, name, argumentList, argumentTypes, call);
	}

	/**
	 * Builds "declaringClass#name(paramType,...)"; extension methods are unwrapped to their
	 * underlying static method, so such a call is checked against the declaring helper class, e.g.
	 * an entry beginning "org.codehaus.groovy.runtime.DefaultGroovyMethods#each".
	 */
	private static String createMethodSignature(MethodNode node) {
		if (node instanceof ExtensionMethodNode) {
			return createMethodSignature(((ExtensionMethodNode) node).getExtensionMethodNode());
		}
		final StringBuilder methodSignature = new StringBuilder();
		methodSignature.append(node.getDeclaringClass().toString(false));
		methodSignature.append('#');
		methodSignature.append(node.getName());
		methodSignature.append('(');
		final List<String> types = new ArrayList<>();
		for (final Parameter parameter : node.getParameters()) {
			types.add(nodeToString(parameter.getOriginType()));
		}
		methodSignature.append(String.join(",", types));
		methodSignature.append(')');
		return methodSignature.toString();
	}

	/**
	 * Renders arrays by recursing on the component type, so a two-dimensional int array becomes
	 * "int[][]".
	 */
	private static String nodeToString(ClassNode node) {
		return node.isArray() ? nodeToString(node.getComponentType()) + "[]" : node.toString(false);
	}

	// ---- internal classes ----

	private static class PropertyExpressionChecker extends ClassCodeVisitorSupport {

		/**
		 * Source unit handed to the base visitor through getSourceUnit.
		 */
		private final SourceUnit unit;

		PropertyExpressionChecker(SourceUnit unit) {
			this.unit = unit;
		}

		@Override
		protected SourceUnit getSourceUnit() {
			return unit;
		}

		/**
		 * Visits nested expressions first, then checks this access as "owner#property" against the
		 * method whitelist, e.g. owner java.lang.Integer with property MAX_VALUE gives
		 * "java.lang.Integer#MAX_VALUE", which passes via "java.lang.Integer#"; an access without
		 * owner metadata is only logged and allowed.
		 */
		@Override
		public void visitPropertyExpression(PropertyExpression expression) {
			super.visitPropertyExpression(expression);
			ClassNode owner = (ClassNode) expression.getObjectExpression()
					.getNodeMetaData(StaticCompilationMetadataKeys.PROPERTY_OWNER);
			if (null == owner) {
				LOGGER.debug("No owner");
			} else {
				String descriptor = nodeToString(owner) + "#" + expression.getPropertyAsString();
				if (WHITE_LIST_METHODS.stream().noneMatch(descriptor::startsWith)) {
					LOGGER.debug("Denied  {} -> {}", expression.getText(), descriptor);
					throw new RuntimeException("Method call not allowed: " + descriptor);
				} else {
					LOGGER.debug("Allowed  {} -> {}", expression.getText(), descriptor);
				}
			}

		}

	}
}
