package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import kotlin.Unit;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/**
 * User-change events of MRGSUsersImpl as a flow: every setUserId with a valid id emits one Unit.
 * Collectors that are slow lose older events, never the latest one.
 */
final class MRGSUsersKt {
	private final MutableSharedFlow<Unit> onUserChanged =
			SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST);

	@NonNull
	SharedFlow<Unit> getOnUserChangedEvent() {
		return FlowKt.asSharedFlow(onUserChanged);
	}

	void notifyUserChanged() {
		onUserChanged.tryEmit(Unit.INSTANCE);
	}
}
