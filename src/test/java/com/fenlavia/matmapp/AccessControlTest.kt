/*
 * Drives the access control screens end to end under Robolectric with AppTest's helpers: roles,
 * business entities, users, wallet top-ups, prefunds, reports and server refusals. Helpers at the
 * top build shared state. addRole creates a role, createEntity fills and submits both pages of the
 * entity form, manageEntitiesRow waits until the new entity is listed, and topUp drives the Add
 * Balance dialog. Tests log in first. After createEntity they must call manageEntitiesRow before
 * anything reads the entity, since its Submit gives no visible answer. A toast checked with
 * assertEquals right after a click appears at once; one waited for with waitUntil arrives later.
 */
package com.fenlavia.matmapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenlavia.matmapp.activities.ProfileActivity
import com.fenlavia.matmapp.activities.SignupActivity
import com.fenlavia.matmapp.activities.SuperAdminWalletManagementActivity
import com.fenlavia.matmapp.activities.accscontrol.AccsCntrolReportActivity
import com.fenlavia.matmapp.activities.accscontrol.BusinessEntityAccMangActivity
import com.fenlavia.matmapp.activities.accscontrol.RoleManagementActivity
import com.fenlavia.matmapp.activities.accscontrol.UserManagementActivity
import com.fenlavia.matmapp.activities.accscontrol.ViewEntityUsersActivity
import com.fenlavia.matmapp.activities.accscontrol.ViewWalletTransactionsActivity
import com.fenlavia.matmapp.activities.accscontrol.WalletManagementActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.util.Base64

class AccessControlTest : AppTest() {

    /**
     * Matches created-on text of the shape dd-dd-dddd, then a space and anything, such as a time;
     * the order of the date fields is not checked.
     */
    private val created = Regex("\\d{2}-\\d{2}-\\d{4} .+")

    /**
     * Selects tab [index] of the TabLayout [tabs] and pauses so the page can load.
     * getTabAt(index)!! fails the test if there are fewer tabs. It returns the activity for
     * chaining.
     */
    private fun <A : Activity> A.tab(tabs: Int, index: Int): A = apply {
        findViewById<TabLayout>(tabs).getTabAt(index)!!.select()
        pause()
    }

    /** Waits for the list [id] to show [count] rows and returns them. */
    private fun Activity.rows(id: Int, count: Int): List<View> {
        val list = findViewById<RecyclerView>(id)
        // childCount counts laid-out rows only, so [count] must fit on screen; for example,
        // rows(id, 2)[1] is the second visible row.
        waitUntil("$count rows") { list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    private fun Activity.choose(id: Int, item: String) {
        val spinner = findViewById<Spinner>(id)
        // A missing adapter counts as zero items, so this waits until the spinner is filled and
        // holds [item]. It then selects the first equal position, and the pauses let selection
        // listeners and any request they start run.
        waitUntil("$item in the spinner") { (0 until (spinner.adapter?.count ?: 0)).any { spinner.adapter.getItem(it) == item } }
        pause()
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == item })
        pause()
    }

    /**
     * Adds role [name] with the description "[name] of the network" and waits for the success
     * toast, so that later role spinners can offer it.
     */
    private fun addRole(name: String) {
        val roles = start(RoleManagementActivity::class.java)
        roles.type(R.id.acc_cntrl_ar_name, name)
        roles.type(R.id.acc_cntrl_ar_desc, "$name of the network")
        roles.click(R.id.acc_cntrl_ar_btn_submit)
        waitUntil { toast() == "Role Successfully Added." }
    }

    /** Answers the dialog's "Choose from Gallery" pick with a 1x1 PNG of our own. */
    private fun pickFromGallery(screen: Activity) {
        // Tapping the PAN file control opens a dialog whose item 1 is the gallery; the screen must
        // then have started ACTION_PICK for a result.
        screen.click(R.id.acc_cntrl_abs_file_pan)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
        // Registering the stream lets the screen's ContentResolver open the picked URI as though
        // the gallery held it.
        shadowOf(screen.contentResolver).registerInputStream(image, ByteArrayInputStream(Base64.getDecoder().decode(png)))
        // Delivers RESULT_OK with the URI to the pending request, as the gallery would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
    }

    /** Answers the dialog's "Take Photo" with the camera's 1x1 thumbnail. */
    private fun takePhoto(screen: Activity) {
        // Item 0 of the same dialog is the camera, so the screen must have started
        // ACTION_IMAGE_CAPTURE for a result.
        screen.click(R.id.acc_cntrl_abs_file_pan)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val shot = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        val thumbnail = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // With no output URI, the camera returns its small bitmap in the "data" extra, which is
        // where this result puts it.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, Intent().putExtra("data", thumbnail))
    }

    /** Creates a child entity through "Create entity"; [beforeSubmit] runs on the filled page 2 before [pick] and Submit. */
    private fun createEntity(pick: (Activity) -> Unit = ::pickFromGallery, beforeSubmit: (Activity) -> Unit = {}): UserManagementActivity {
        // The role must exist before page 2, because its role spinner is waited on until it offers
        // this name.
        addRole("Distributor role")
        val um = start(UserManagementActivity::class.java)
        // After logIn, page 1 presets the entity type to "Admin".
        assertEquals("Admin", um.shown(R.id.acc_cntrl_ab_entity_type))
        um.type(R.id.acc_cntrl_ab_fname, "Ravi")
        um.type(R.id.acc_cntrl_ab_lname, "Kumar")
        um.type(R.id.acc_cntrl_ab_email, "ravi@example.com")
        um.type(R.id.acc_cntrl_ab_mobile, "9123456780")
        um.type(R.id.acc_cntrl_ab_pan, "ABCDE1234F")
        // Verify leads to page 2, which is awaited through its section becoming shown.
        um.click(R.id.acc_cntrl_ab_btn_verify)
        waitUntil("page 2") { um.findViewById<View>(R.id.acc_cntrl_ab_ll_sec).isShown }
        um.choose(R.id.acc_cntrl_abs_spinner_buss_type, "Partnership")
        um.type(R.id.acc_cntrl_abs_gst, "29ABCDE1234F1Z5")
        um.choose(R.id.acc_cntrl_abs_spinner_doc_type, "Udyog Aadhaar")
        um.type(R.id.acc_cntrl_abs_bsd, "2020-04-01")
        um.type(R.id.acc_cntrl_abs_cin, "U12345KA2020PTC123456")
        um.type(R.id.acc_cntrl_abs_trade_name, "Ravi Traders")
        um.choose(R.id.acc_cntrl_abs_spinner_role, "Distributor role")
        um.choose(R.id.acc_cntrl_abs_spinner_service_type, "Corporate")
        um.type(R.id.acc_cntrl_abs_addr_one, "12 MG Road")
        um.type(R.id.acc_cntrl_abs_addr_two, "Shivajinagar")
        um.choose(R.id.acc_cntrl_abs_spinner_state, "Karnataka")
        um.choose(R.id.acc_cntrl_abs_spinner_city, "Mysuru")
        um.type(R.id.acc_cntrl_abs_pincode, "570001")
        // Checks that choosing the city has not reset the state spinner.
        assertEquals("Karnataka", um.findViewById<Spinner>(R.id.acc_cntrl_abs_spinner_state).selectedItem)
        // beforeSubmit runs before any file is picked, so it can try Submit with no document yet.
        beforeSubmit(um)
        pick(um)
        um.click(R.id.acc_cntrl_abs_btn_submit)
        return um
    }

    /** The "Manage entities" row of the new entity: its Submit shows no answer, so the list is reopened until it shows. */
    private fun manageEntitiesRow(): View {
        // Makes up to 20 fresh openings of tab 2. Each waits for an adapter and pauses, and
        // exactly one row, the new entity, ends the search.
        repeat(20) {
            val list = start(UserManagementActivity::class.java).tab(R.id.accs_ntr_um_tab_layout, 2)
                .findViewById<RecyclerView>(R.id.accs_cntrl_um_recycle)
            waitUntil { list.adapter != null }
            pause()
            if (list.childCount == 1) return list.getChildAt(0)
        }
        // Reached only when all 20 openings failed to show a single row.
        throw AssertionError("The new entity is not listed")
    }

    /** Opens the "Add Balance" dialog of the first "Manage Wallets" row, types [amount] and presses OK. */
    private fun topUp(wallets: Activity, amount: String) {
        // Only the first wallet row is used; rows waits until exactly one is laid out.
        wallets.rows(R.id.aeps_wm_recycle, 1)[0].findViewById<View>(R.id.acc_cntrl_be_wm_add_bal).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the dialog's view tree depth first for the first EditText; it returns null if
        // there is none, and the !! below then fails.
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText(amount)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        pause()
    }

    @Test
    fun addedRoleIsListedUnderManageRolesAndAnEmptyNameIsRefused() {
        logIn()
        val roles = start(RoleManagementActivity::class.java)
        // An empty name is refused at once on the click, before any role is added.
        roles.click(R.id.acc_cntrl_ar_btn_submit)
        assertEquals("Name is empty", toast())
        addRole("Field agent")
        // Tab 1 lists roles; the added one must be the only row, shown by name.
        val row = start(RoleManagementActivity::class.java).tab(R.id.accs_ntr_rm_tab_layout, 1).rows(R.id.accs_cntrl_rm_recycle, 1)[0]
        assertEquals("Field agent", row.shown(R.id.acc_cntrl_role_name))
    }

    @Test
    fun createdEntityIsStoredWithItsDocumentsAndAnEmptyPage2FieldIsRefused() {
        logIn()
        // The trailing lambda is beforeSubmit, not pick. After checking that the state spinner
        // offers 36 states, it walks Submit's checks in order. With no document, Submit reports
        // "Select Pan Doc" though CIN is also empty, and only after a pick does it report "CIN is
        // empty". CIN is then restored so createEntity's own pick and Submit succeed.
        createEntity { um ->
            assertEquals(36, um.findViewById<Spinner>(R.id.acc_cntrl_abs_spinner_state).adapter.count)
            um.type(R.id.acc_cntrl_abs_cin, "")
            um.click(R.id.acc_cntrl_abs_btn_submit)
            assertEquals("Select Pan Doc", toast())
            pickFromGallery(um)
            um.click(R.id.acc_cntrl_abs_btn_submit)
            assertEquals("CIN is empty", toast())
            um.type(R.id.acc_cntrl_abs_cin, "U12345KA2020PTC123456")
        }
        // The row shows the trade name from page 2 and the PAN typed on page 1.
        val row = manageEntitiesRow()
        assertEquals("Ravi Traders", row.shown(R.id.acc_cntrl_be_name))
        assertEquals("ABCDE1234F", row.shown(R.id.acc_cntrl_be_pan))
    }

    @Test
    fun createdEntityTakesItsDocumentFromTheCamera() {
        logIn()
        // Same flow as above, with the camera thumbnail as the document.
        createEntity(pick = ::takePhoto)
        assertEquals("Ravi Traders", manageEntitiesRow().shown(R.id.acc_cntrl_be_name))
    }

    @Test
    fun createdUserShowsUnderManageUsersAndInTheUsersReport() {
        logIn()
        addRole("Cashier")
        // Tab 3 holds the add-user form; the role must exist before it can be chosen.
        val um = start(UserManagementActivity::class.java).tab(R.id.accs_ntr_um_tab_layout, 3)
        um.choose(R.id.acc_cntrl_au_role_spinner, "Cashier")
        um.type(R.id.acc_cntrl_au_fname, "Meera")
        um.type(R.id.acc_cntrl_au_lname, "Nair")
        um.type(R.id.acc_cntrl_au_email, "meera@example.com")
        um.type(R.id.acc_cntrl_au_mobile, "9012345678")
        um.click(R.id.acc_cntrl_au_btn_verify)
        // A successful add closes the screen, so isFinishing marks the server's answer.
        waitUntil("the screen to close") { um.isFinishing }
        val managed = start(UserManagementActivity::class.java).tab(R.id.accs_ntr_um_tab_layout, 4)
        // Tab 4 lists two users, with the new one second.
        assertEquals("Meera Nair", managed.rows(R.id.accs_cntrl_um_user_recycle, 2)[1].shown(R.id.acc_cntrl_user_name))
        val report = start(AccsCntrolReportActivity::class.java).tab(R.id.accs_ntr_rp_tab_layout, 1)
        // Tab 1 of the report lists the same two users, and the new one's mobile is second.
        assertEquals("9012345678", report.rows(R.id.accs_cntrl_rp_user_recycle, 2)[1].shown(R.id.acc_cntrl_user_mob))
    }

    @Test
    fun entityListsShowStatusAndCreatedOnAndARowOpensItsAccount() {
        logIn()
        createEntity()
        // Called only to wait until the entity exists.
        manageEntitiesRow()
        // The report's first tab lists the entity as Active, with a created-on date and time.
        val row = start(AccsCntrolReportActivity::class.java).rows(R.id.accs_cntrl_rp_be_recycle, 1)[0]
        assertEquals("Active", row.shown(R.id.acc_cntrl_be_status))
        assertTrue(row.shown(R.id.acc_cntrl_be_created_on).matches(created))
        // Tapping the row opens the entity's account screen, which then loads the trade name.
        row.findViewById<View>(R.id.acc_cntrl_be_ll).performClick()
        val account = follow(BusinessEntityAccMangActivity::class.java)
        waitUntil { account.shown(R.id.be_acc_mng_name) == "Ravi Traders" }
    }

    @Test
    @Config(qualifiers = "h1000dp") // a phone tall enough to show the rules list below the spinners
    fun entityAccountShowsAndChangesRoleAndWalletStatusAndOpensItsLists() {
        logIn()
        createEntity()
        manageEntitiesRow()
        addRole("Retail role")
        // beId "2" must be the entity just created, as the name check below confirms.
        val account = start(BusinessEntityAccMangActivity::class.java, Intent().putExtra("beId", "2"))
        waitUntil { account.shown(R.id.be_acc_mng_name) == "Ravi Traders" }
        assertEquals("Active", account.shown(R.id.be_acc_mng_view_wallet_status))
        assertEquals("Distributor role", account.shown(R.id.be_acc_mng_role_name))
        val rules = account.findViewById<RecyclerView>(R.id.be_acc_mng_recycle)
        // The role carries 4 rules; getChildAt(0) needs the first one laid out, which the tall
        // screen allows.
        assertEquals(4, rules.adapter!!.itemCount)
        assertEquals("mATM Standard", rules.getChildAt(0).shown(R.id.acc_ntrl_rule_name))
        assertEquals("percentage", rules.getChildAt(0).shown(R.id.acc_ntrl_comm_type))
        // Each spinner change is saved, and the shown value follows it once the answer arrives.
        account.choose(R.id.be_acc_mng_role_spinner, "Retail role")
        waitUntil { account.shown(R.id.be_acc_mng_role_name) == "Retail role" }
        account.choose(R.id.be_acc_mng_wallet_status_spinner, "In-Active")
        waitUntil { account.shown(R.id.be_acc_mng_view_wallet_status) == "In-Active" }
        account.click(R.id.be_acc_mng_view_users)
        // View users lists only Ravi Kumar, the person from page 1.
        val users = follow(ViewEntityUsersActivity::class.java)
        assertEquals("Ravi Kumar", users.rows(R.id.be_v_usrs_recycle, 1)[0].shown(R.id.acc_cntrl_user_name))
        account.click(R.id.be_acc_mng_view_wt)
        // Wallet transactions only needs to load an adapter here; its rows are not checked.
        val txns = follow(ViewWalletTransactionsActivity::class.java).findViewById<RecyclerView>(R.id.be_v_wt_recycle)
        waitUntil { txns.adapter != null }
    }

    @Test
    fun topUpMovesMoneyToTheChildAndRefusesEmptyZeroAndTooMuch() {
        // main is kept so its home wallet balance can be refreshed at the end.
        val main = logIn()
        createEntity()
        manageEntitiesRow()
        val wallets = start(WalletManagementActivity::class.java)
        // Empty and zero amounts are refused at once, while too much waits for the server. Taking
        // the 100000.0 that AccountTest reads after logIn: 100001 is one over, 2500 passes, and
        // 12345678901, past the Int range, is refused as insufficient.
        topUp(wallets, "")
        assertEquals("Please enter amount", toast())
        topUp(wallets, "0")
        assertEquals("Amount must be greater than 0", toast())
        topUp(wallets, "100001")
        waitUntil { toast() == "Insufficient wallet balance" }
        topUp(wallets, "2500")
        waitUntil { toast() == "Balance added successfully" }
        topUp(wallets, "12345678901")
        waitUntil { toast() == "Insufficient wallet balance" }
        // The parent's own wallet on tab 1 shows one Dr move of 2500.0, printed as a Double.
        val mine = start(WalletManagementActivity::class.java).tab(R.id.accs_ntr_wm_tab_layout, 1).rows(R.id.aeps_wt_recycle, 1)[0]
        assertEquals("Dr", mine.shown(R.id.acc_cntrl_wt_trans_type))
        assertEquals("2500.0", mine.shown(R.id.acc_cntrl_wt_amt))
        // The child with beId "2" shows the matching Cr move.
        val child = start(ViewWalletTransactionsActivity::class.java, Intent().putExtra("beId", "2")).rows(R.id.be_v_wt_recycle, 1)[0]
        assertEquals("Cr", child.shown(R.id.acc_cntrl_wt_trans_type))
        // After a refresh, home prints the balance with two decimals: 100000 - 2500 = 97500.00.
        main.click(R.id.home_refresh)
        waitUntil { main.shown(R.id.fr_home_wallet_bal) == "97500.00" }
    }

    @Test
    fun myWalletTransactionsTabListsMyWalletsMoves() {
        logIn()
        // prefund returns a screen that finishes on success.
        val sa = prefund("800")
        waitUntil { sa.isFinishing }
        // A prefund credits the admin's own wallet, so tab 1 shows one Cr row of 800.0.
        val row = start(WalletManagementActivity::class.java).tab(R.id.accs_ntr_wm_tab_layout, 1).rows(R.id.aeps_wt_recycle, 1)[0]
        assertEquals("Cr", row.shown(R.id.acc_cntrl_wt_trans_type))
        assertEquals("800.0", row.shown(R.id.acc_cntrl_wt_amt))
    }

    @Test
    fun superAdminPrefundIsAddedAndListedAndAnEmptyAmountIsRefused() {
        logIn()
        // An empty amount is refused at once.
        prefund("").let { assertEquals("Amount is empty", toast()) }
        val sa = prefund("5000")
        waitUntil { sa.isFinishing }
        // Tab 1 of the super admin wallet screen is the prefund history.
        val row = start(SuperAdminWalletManagementActivity::class.java).tab(R.id.own_wallet_tab_layout, 1).rows(R.id.super_admin_wt_recycle, 1)[0]
        assertEquals("5000.0", row.shown(R.id.acc_cntrl_wt_amt))
        assertEquals("Wallet Prefund", row.shown(R.id.acc_cntrl_wt_serv_type))
        val profile = start(ProfileActivity::class.java)
        // 100000 + 5000 gives 105000.0, which the profile prints as a Double.
        waitUntil { profile.shown(R.id.profile_wallet_balance) == "105000.0" }
    }

    @Test
    fun signupRequestsAndPendingEntitiesShowTheirCreatedOn() {
        val signup = start(SignupActivity::class.java)
        // A cleared first name marks a stored request.
        fillSignup(signup)
        signup.click(R.id.action_signup)
        waitUntil { signup.shown(R.id.signup_first_name).isEmpty() }
        logIn()
        // Tab 2 of the report holds sign-up requests and tab 1 of user management the pending
        // ones; both print created-on as a date and time.
        val report = start(AccsCntrolReportActivity::class.java).tab(R.id.accs_ntr_rp_tab_layout, 2)
        assertTrue(report.rows(R.id.accs_ntr_sr_recycle, 1)[0].shown(R.id.acc_cntrl_sr_created_on).matches(created))
        val pending = start(UserManagementActivity::class.java).tab(R.id.accs_ntr_um_tab_layout, 1)
        assertTrue(pending.rows(R.id.accs_ntr_bdu_recycle, 1)[0].shown(R.id.acc_cntrl_sr_created_on).matches(created))
    }

    @Test
    fun serverRefusalsShowTheirMessage() {
        logIn()
        addRole("Cashier")
        // Role names clash regardless of case: after "Cashier", the server refuses "cashier".
        val roles = start(RoleManagementActivity::class.java)
        roles.type(R.id.acc_cntrl_ar_name, "cashier")
        roles.click(R.id.acc_cntrl_ar_btn_submit)
        waitUntil { toast() == "This role already exists" }
        val um = start(UserManagementActivity::class.java)
        // Verify on an empty page 1 is refused at once, at the first name.
        um.click(R.id.acc_cntrl_ab_btn_verify)
        assertEquals("First Name is empty", toast())
        listOf(R.id.acc_cntrl_ab_fname, R.id.acc_cntrl_ab_lname).forEach { um.type(it, "Dup") }
        um.type(R.id.acc_cntrl_ab_email, "dup@example.com")
        // The admin's own mobile cannot be reused for a new entity.
        um.type(R.id.acc_cntrl_ab_mobile, ADMIN_MOBILE)
        um.type(R.id.acc_cntrl_ab_pan, "ABCDE1234F")
        um.click(R.id.acc_cntrl_ab_btn_verify)
        waitUntil { toast() == "This mobile is already registered" }

        // After expireSession, the next request gets the session message.
        expireSession()
        val expired = start(RoleManagementActivity::class.java)
        expired.type(R.id.acc_cntrl_ar_name, "Auditor")
        expired.click(R.id.acc_cntrl_ar_btn_submit)
        waitUntil { toast() == "Session expired, please log in again" }
    }
}
