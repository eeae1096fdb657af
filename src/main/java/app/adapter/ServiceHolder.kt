/*
 * A single four-slot class serves many unrelated roles: each constructor decides what the slots
 * hold, and each method casts them back to the types its role expects. In the dependency-container
 * role, the component constructor sorts declared dependencies into sets, and every lookup checks
 * those sets before delegating to the container in the fourth slot. In the MRAID listener role,
 * view events go to an HTML ad form, a listener, an event callback and an optional measurer. Other
 * roles replay or look up serializers, build a WorkInitializer from four providers, release ad
 * renderer objects, and sort a dependency graph depth-first. Calling a method on an instance built
 * for a different role fails on one of these casts.
 */
package app.adapter

import android.webkit.WebView
import androidx.collection.SimpleArrayMap
import androidx.compose.ui.platform.q1_2
import androidx.fragment.app.y_2
import androidx.work.impl.WorkDatabase_Impl
import callbacks.EventCallback
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.f0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.o_2
import components.ComponentSpec
import components.DependencyContainer
import components.QualifiedType
import components.RestrictedEventPublisher
import coroutines.CoroutineScope
import coroutines.Dispatcher
import coroutines.ResumableContinuation
import coroutines.Scopes
import events.EventPublisher
import factory.InstanceFactory
import guest.GuestService
import inject.DependencyProvider
import io.bidmachine.iab.mraid.MraidAdView
import io.bidmachine.iab.mraid.MraidOrientationProperties
import io.bidmachine.iab.mraid.d_2
import io.bidmachine.media3.exoplayer.source.h1_2
import io.bidmachine.rendering.model.c0_2
import io.bidmachine.rendering.model.z0_2
import io.bidmachine.rendering.model.z_2
import kotlin.jvm.internal.j0_2
import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import modules.ArglessProvider
import modules.ContextualProvider
import modules.ModuleCollector
import modules.TypeArgumentsProvider
import pools.InstancePool
import provider.InstanceProvider
import scheduling.WorkScheduler
import scope.ServiceScope
import store.EventStore
import sync.SynchronizationGuard
import java.util.Collections
import java.util.concurrent.Executor

/**
 * Holder of four slots whose meaning depends on the constructor that filled them.
 */
@Suppress("UNCHECKED_CAST")
class ServiceHolder : o_2, InstanceFactory, d_2, DependencyContainer {
    /**
     * third is the only val, so it stays fixed after construction while callers may reassign the
     * other three.
     */
    @JvmField
    var first: Any?

    @JvmField
    var second: Any?

    @JvmField
    val third: Any?

    @JvmField
    var fourth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        // Values are stored as given with no type checks; each method later casts the slots to
        // whatever its role needs.
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * The class is wrapped by QualifiedType.of and must be in the first slot's set of direct
     * dependencies; otherwise the call throws before the container in the fourth slot is ever
     * reached.
     */
    override fun requireDependency(type: Class<*>?): Any? {
        if (!(first as Set<*>).contains(QualifiedType.of(type))) {
            throw y_2("Attempting to request an undeclared dependency $type.")
        }
        val instance = (fourth as DependencyContainer).requireDependency(type)
        // Every type other than EventPublisher gets the delegate's instance unchanged.
        if (type != EventPublisher::class.java) {
            return instance
        }
        // the delegate must hand out a publisher here
        instance as EventPublisher
        // For EventPublisher, the delegate's instance only passes through a cast and a fresh
        // RestrictedEventPublisher is returned, so callers of this method never receive the
        // delegate's publisher.
        return RestrictedEventPublisher()
    }

    /**
     * The message from iabError.b is wrapped in z_2 and reported to the form's measurer, when the
     * form has one. It is then passed together with the form to the form's f member.
     */
    override fun b(mraidAdView: MraidAdView, iabError: io.bidmachine.iab.b_2) {
        val htmlAdForm = first as io.bidmachine.rendering.internal.adform.html.b_2
        val message = iabError.b
        val error = z_2(message)
        val measurer: io.bidmachine.rendering.measurer.e? =
            htmlAdForm.s as io.bidmachine.rendering.measurer.d_2?
        measurer?.d(error)
        htmlAdForm.f.y(htmlAdForm, error)
    }

    /**
     * Only types declared as direct set dependencies, held in the third slot, pass this gate;
     * provider-set and deferred declarations are not kept in any slot and are rejected.
     */
    override fun getDependencySet(qualified: QualifiedType?): Set<*>? {
        if (!(third as Set<*>).contains(qualified)) {
            throw y_2("Attempting to request an undeclared dependency Set<$qualified>.")
        }
        return (fourth as DependencyContainer).getDependencySet(qualified)
    }

    /**
     * Empty, as are e, g, h and u below, so these view events have no effect in this role.
     */
    override fun d(mraidAdView: MraidAdView) {
    }

    /**
     * Releases in a fixed order: the ad id in the first slot leaves r_2.a, then the MRAID object
     * held in the second slot's ref, the controller in the third, and the coroutine scope in the
     * fourth.
     */
    override fun destroy() {
        val scopeRef = fourth as j0_2
        val controllerRef = third as j0_2
        val mraidRef = second as j0_2
        val adId = first as Int?
        if (adId != null) {
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.r_2.a.remove(adId)
        }
        val mraid: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.k_2? =
            mraidRef.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.r_2?
        mraid?.destroy()
        // Clearing each ref right after releasing its object means a repeated destroy call skips
        // what is already gone.
        mraidRef.a = null
        val controller = controllerRef.a as f0_2?
        controller?.destroy()
        controllerRef.a = null
        val scope = scopeRef.a as CoroutineScope?
        if (scope != null) {
            // Cancelled with a null cause.
            Scopes.cancel(scope, null)
        }
        scopeRef.a = null
    }

    override fun e(mraidAdView: MraidAdView, mraidOrientationProperties: MraidOrientationProperties) {
    }

    /**
     * Always answers true for this view event; onExpandIntention below does the same.
     */
    override fun f(mraidAdView: MraidAdView): Boolean {
        return true
    }

    override fun g(mraidAdView: MraidAdView, url: String) {
    }

    /**
     * All four slots hold providers and are resolved in slot order on every call. Each call
     * therefore builds a new WorkInitializer from whatever the providers return at that moment.
     */
    override fun get(): Any {
        val executor = (first as InstanceProvider).get() as Executor?
        val eventStore = (second as InstanceProvider).get() as EventStore?
        val scheduler = (third as InstanceProvider).get() as WorkScheduler?
        val guard = (fourth as InstanceProvider).get() as SynchronizationGuard?
        return WorkInitializer(executor, eventStore, scheduler, guard)
    }

    override fun h(mraidAdView: MraidAdView) {
    }

    /**
     * The message is wrapped as in b but handed only to the form's A member; the measurer is not
     * told.
     */
    override fun i(mraidAdView: MraidAdView, iabError: io.bidmachine.iab.b_2) {
        val htmlAdForm = first as io.bidmachine.rendering.internal.adform.html.b_2
        val message = iabError.b
        htmlAdForm.A(z_2(message))
    }

    /**
     * Close events reach the callback in the third slot with no arguments; the expand, navigate
     * and custom-close events below use the same callback.
     */
    override fun k(mraidAdView: MraidAdView) {
        val callback = third as EventCallback
        callback.dispatch(c0_2.OnClose, arrayOf<Any?>())
    }

    /**
     * Uses the same first-slot gate as requireDependency. Because the caller passes a qualified
     * type directly, no EventPublisher substitution happens here.
     */
    override fun getDependencyInstance(qualified: QualifiedType?): Any? {
        if (!(first as Set<*>).contains(qualified)) {
            throw y_2("Attempting to request an undeclared dependency $qualified.")
        }
        return (fourth as DependencyContainer).getDependencyInstance(qualified)
    }

    /**
     * Only types declared with a provider injection and single cardinality, held in the second
     * slot, may be fetched as providers.
     */
    override fun getDependencyProvider(qualified: QualifiedType?): DependencyProvider? {
        if (!(second as Set<*>).contains(qualified)) {
            throw y_2("Attempting to request an undeclared dependency Provider<$qualified>.")
        }
        return (fourth as DependencyContainer).getDependencyProvider(qualified)
    }

    /**
     * A navigation counts as a click: the optional measurer in the fourth slot is told first, then
     * OnNavigate is dispatched with the url as its only argument.
     */
    override fun n(mraidAdView: MraidAdView, url: String) {
        val measurer: io.bidmachine.rendering.measurer.e? = fourth as io.bidmachine.rendering.measurer.d_2?
        measurer?.onClicked()
        val callback = third as EventCallback
        callback.dispatch(c0_2.OnNavigate, arrayOf<Any?>(url))
    }

    override fun onExpandIntention(
        mraidAdView: MraidAdView,
        webView: WebView,
        properties: MraidOrientationProperties?,
        flag: Boolean
    ): Boolean {
        return true
    }

    override fun onExpanded(mraidAdView: MraidAdView) {
        val callback = third as EventCallback
        callback.dispatch(c0_2.OnExpand, arrayOf<Any?>())
    }

    override fun p(mraidAdView: MraidAdView, url: String) {
        // Routed to n, so this event also reports a click and dispatches OnNavigate.
        n(mraidAdView, url)
    }

    /**
     * The measurer, if present, receives the WebView through o before the listener in the second
     * slot receives the form through D.
     */
    override fun q(mraidAdView: MraidAdView, url: String, webView: WebView, flag: Boolean) {
        val measurer: io.bidmachine.rendering.measurer.e? = fourth as io.bidmachine.rendering.measurer.d_2?
        measurer?.o(webView)
        (second as q1_2).D(first as io.bidmachine.rendering.internal.adform.html.b_2)
    }

    /**
     * Converts the class to a QualifiedType and goes through the same second-slot provider gate.
     */
    override fun getProviderFor(type: Class<*>?): DependencyProvider? {
        return getDependencyProvider(QualifiedType.of(type))
    }

    override fun s(mraidAdView: MraidAdView, url: String) {
        // Same routing to n as p.
        n(mraidAdView, url)
    }

    /**
     * The error, wrapped as in b, goes to the listener in the second slot along with the form,
     * instead of to the form itself.
     */
    override fun t(mraidAdView: MraidAdView, iabError: io.bidmachine.iab.b_2) {
        val adFormListener = second as q1_2
        val htmlAdForm = first as io.bidmachine.rendering.internal.adform.html.b_2
        val message = iabError.b
        adFormListener.E(htmlAdForm, z_2(message))
    }

    override fun u(mraidAdView: MraidAdView, privacySheetParams: z0_2) {
    }

    /**
     * The flag is passed through as the only argument of OnUseCustomClose.
     */
    override fun v(mraidAdView: MraidAdView, useCustomClose: Boolean) {
        val callback = third as EventCallback
        callback.dispatch(c0_2.OnUseCustomClose, arrayOf<Any?>(useCustomClose))
    }

    /**
     * @param target node to visit
     * @param result completely visited nodes
     * @param predecessors all predecessors (lead to [target]) visited nodes
     */
    fun visitDependency(
        target: Any?,
        result: ArrayList<Any?>,
        predecessors: HashSet<Any?>
    ) {
        // A node already in result was fully visited earlier, so a dependency shared by several
        // nodes is emitted once.
        if (result.contains(target)) {
            return
        }

        // Meeting a node that is still on the current path means the path loops back to itself.
        if (predecessors.contains(target)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }

        // predecessors holds only the current path: each node is added before its dependencies are
        // visited and removed after them. Because of this, two siblings that share a dependency
        // are not mistaken for a cycle.
        predecessors.add(target)

        // Edges come from the second slot's map keyed by node; a node with no entry has no
        // dependencies.
        val dependencies = (second as SimpleArrayMap<Any?, ArrayList<Any?>?>)[target]
        if (dependencies != null) {
            for (i in dependencies.indices) {
                visitDependency(dependencies[i], result, predecessors)
            }
        }

        predecessors.remove(target)
        // Each node is appended only after all of its dependencies, so dependencies precede their
        // dependents. Example: with edges A to B and B to C, visiting A yields C, B, A.
        result.add(target)
    }

    /**
     * Replays every registration into the collector: contextual providers from the first slot,
     * each base class's subclass serializers from the second, default serializer providers from
     * the third, and default deserializer providers from the fourth.
     */
    fun dumpTo(collector: ModuleCollector) {
        for ((key, value) in first as Map<KClass<*>, ContextualProvider>) {
            // An argless provider registers its fixed serializer, and a type-arguments provider
            // registers its factory; any other ContextualProvider subtype throws.
            when (value) {
                is ArglessProvider -> collector.contextual(key as KClass<Any>, value.serializer)
                is TypeArgumentsProvider -> collector.contextualProvider(key, value.provider)
                else -> throw NoWhenBranchMatchedException()
            }
        }
        for ((baseClass, serializers) in second as Map<KClass<*>, Map<KClass<*>, KSerializer<*>>>) {
            for ((actualClass, serializer) in serializers) {
                collector.polymorphic(
                    baseClass as KClass<Any>,
                    actualClass as KClass<Any>,
                    serializer as KSerializer<Any>
                )
            }
        }
        for ((baseClass, provider) in third as Map<KClass<*>, Function1<*, *>>) {
            collector.polymorphicDefaultSerializer(
                baseClass as KClass<Any>,
                provider as (Any) -> SerializationStrategy<Any>?
            )
        }
        for ((baseClass, provider) in fourth as Map<KClass<*>, Function1<*, *>>) {
            collector.polymorphicDefaultDeserializer(
                baseClass as KClass<Any>,
                provider as (String?) -> DeserializationStrategy<Any>?
            )
        }
    }

    /**
     * Returns null when no provider is registered for the class or when the provider's result is
     * not a KSerializer.
     */
    fun getContextual(kClass: KClass<*>, typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>? {
        val provider = (first as Map<KClass<*>, ContextualProvider?>)[kClass]
        val serializer = provider?.provide(typeArgumentsSerializers)
        return serializer as? KSerializer<*>
    }

    /**
     * Class-based form of getDependencySet, sharing its third-slot gate.
     */
    fun getDependencySetOf(type: Class<*>?): Set<*>? {
        return getDependencySet(QualifiedType.of(type))
    }

    /**
     * The slots are the form, the listener, the callback and the optional measurer, matching the
     * casts in the MRAID methods above.
     */
    constructor(
        htmlAdForm: io.bidmachine.rendering.internal.adform.html.b_2,
        adFormListener: q1_2,
        eventCallback: EventCallback,
        measurer: io.bidmachine.rendering.measurer.d_2?
    ) {
        first = htmlAdForm
        second = adFormListener
        third = eventCallback
        fourth = measurer
    }

    constructor(
        first: List<*>?,
        second: List<*>?,
        persistentHttpRequest: com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.k_2
    ) {
        this.first = first
        this.second = second
        // fourth starts as an empty set that keeps insertion order.
        third = persistentHttpRequest
        fourth = LinkedHashSet<Any?>()
    }

    constructor(
        class2ContextualFactory: Map<KClass<*>, ContextualProvider>,
        polyBase2Serializers: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>>,
        polyBase2DefaultSerializerProvider: Map<KClass<*>, Function1<*, SerializationStrategy<*>?>>,
        polyBase2NamedSerializers: Map<KClass<*>, Map<String, KSerializer<*>>>,
        polyBase2DefaultDeserializerProvider: Map<KClass<*>, Function1<String?, DeserializationStrategy<*>?>>
    ) {
        // Slot order matches the four loops in dumpTo and the first-slot lookup in getContextual.
        first = class2ContextualFactory
        second = polyBase2Serializers
        third = polyBase2DefaultSerializerProvider
        fourth = polyBase2DefaultDeserializerProvider
    }

    constructor(database: WorkDatabase_Impl) {
        // The first slot keeps the database itself, and the other three slots are each built from
        // that same database.
        first = database
        second = com.moloco.sdk.acm.db.e(database, 6)
        third = com.moloco.sdk.acm.db.f_2(database, 4)
        fourth = com.moloco.sdk.acm.db.f_2(database, 5)
    }

    constructor(dispatcher: Dispatcher, scope: ServiceScope, guestService: GuestService) {
        first = dispatcher
        second = scope
        third = guestService
        // fourth starts as an empty map that keeps insertion order.
        fourth = LinkedHashMap<Any?, Any?>()
    }

    constructor(component: ComponentSpec, container: DependencyContainer?) {
        // Declared dependencies are sorted into five categories by injection kind and cardinality.
        val directDependencies = HashSet<Any?>()
        val providerDependencies = HashSet<Any?>()
        val deferredDependencies = HashSet<Any?>()
        val directSetDependencies = HashSet<Any?>()
        val providerSetDependencies = HashSet<Any?>()
        val dependencies = component.dependencies
        val publishedEvents = component.publishedEvents
        for (dependency in dependencies) {
            val injection = dependency.injection
            val cardinality = dependency.cardinality
            val qualified = dependency.qualifiedType
            // injection 0 is direct, 2 is deferred; cardinality 2 is a set
            if (injection == 0) {
                if (cardinality == 2) {
                    directSetDependencies.add(qualified)
                    continue
                }
                directDependencies.add(qualified)
                continue
            }
            if (injection == 2) {
                deferredDependencies.add(qualified)
                continue
            }
            // Injection kinds other than 0 and 2 fall through to the provider categories and are
            // split by cardinality like the direct ones.
            if (cardinality == 2) {
                providerSetDependencies.add(qualified)
                continue
            }
            providerDependencies.add(qualified)
        }
        // A component that publishes events gets EventPublisher as a direct dependency. This lets
        // requireDependency accept the type and hand back a restricted publisher.
        if (!publishedEvents.isEmpty()) {
            directDependencies.add(QualifiedType.of(EventPublisher::class.java))
        }
        // Unmodifiable views keep the gates fixed after construction.
        first = Collections.unmodifiableSet(directDependencies)
        second = Collections.unmodifiableSet(providerDependencies)
        Collections.unmodifiableSet(deferredDependencies)
        third = Collections.unmodifiableSet(directSetDependencies)
        Collections.unmodifiableSet(providerSetDependencies)
        // The container may be null; the gates cast it only after a lookup passes its check.
        fourth = container
    }

    constructor() {
        // In the graph-sorting role, second is the adjacency map read by visitDependency; the
        // pool, list and set all start empty.
        first = InstancePool(10)
        second = SimpleArrayMap<Any?, Any?>(0)
        third = ArrayList<Any?>()
        fourth = HashSet<Any?>()
    }

    constructor(
        continuation: ResumableContinuation,
        successBuilder: Function2<*, *, *>,
        errorBuilder: Function2<*, *, *>
    ) {
        first = continuation
        // The success and error builders are kept cast to r_2, and fourth stays null.
        second = successBuilder as kotlin.jvm.internal.r_2
        third = errorBuilder as kotlin.jvm.internal.r_2
        fourth = null
    }

    constructor(group: h1_2, flags: BooleanArray?) {
        first = group
        second = flags
        val length = group.a
        // third and fourth are new all-false arrays sized by group.a, while flags is stored as
        // given and may be null.
        third = BooleanArray(length)
        fourth = BooleanArray(length)
    }
}
