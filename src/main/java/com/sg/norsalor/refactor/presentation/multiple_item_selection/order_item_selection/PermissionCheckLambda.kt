package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.state.ReadinessChecks
import app.util.UserRoles

internal suspend fun permissionCheckLambda(): Boolean {
    val isSellerRole = (UserRoles.isHotSeller() || UserRoles.isDistributionAgent())
    // Hot sellers and distribution agents always pass; visitors also need canViewInventoryRemaining.
    return isSellerRole || (UserRoles.isVisitor() && ReadinessChecks.canViewInventoryRemaining())
}
