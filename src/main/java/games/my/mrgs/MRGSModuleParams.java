package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * Params of one SDK module, handed to MRGService.service; the service keeps a copy of each.
 */
public interface MRGSModuleParams {
	@NonNull
	MRGSModuleParams copy();
}
