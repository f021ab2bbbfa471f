package us.brinonex.elsa.screens.share

import io.branch.referral.Branch
import io.branch.referral.BranchError

/**
 * A stateless listener that ignores the generated URL and any error.
 */
internal object NoOpLinkCreateListener : Branch.BranchLinkCreateListener {
    override fun onLinkCreate(s: String?, e: BranchError?) {}
}
