package callbacks

/**
 * Asks a screen to reload its list, e.g. after SurveyUrlDialog saved a guest survey.
 */
interface RefreshListener {
    fun onRefresh()
}
