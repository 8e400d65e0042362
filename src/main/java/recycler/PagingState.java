package recycler;

import com.zoho.survey.util.custom.RecyclerViewDisabler;

/**
 * The survey list's touch blocker while it reloads: RecyclerViewDisabler under the name the list uses.
 */
public class PagingState extends RecyclerViewDisabler {
}
