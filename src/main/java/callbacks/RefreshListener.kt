package callbacks

/**
 * Callback for Survey Reference creation process
 */
interface RefreshListener {

    /**
     * On completion of Survey Reference creation
     */
    fun onRefresh()
}
