package games.my.mrgs;

/**
 * Module params of the analytics module (MRGSAppsFlyerParams), handed to MRGService.service with
 * the other module params.
 */
public interface AnalyticsParams extends MRGSModuleParams {
}
