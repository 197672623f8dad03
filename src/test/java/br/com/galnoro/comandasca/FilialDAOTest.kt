/*
 * Checks FilialDAO's insert, list, update and delete against the app database, and that Connection
 * yields nothing when no branch is set. salvar, atualizar and delete return true on success; a
 * refused save returns false with the reason in msgErro.
 */
package br.com.galnoro.comandasca

import org.robolectric.RuntimeEnvironment
import br.com.galnoro.comandasca.database.FilialDAO
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.model.Filial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilialDAOTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun registersListsUpdatesAndDeletesBranches() {
        val dao = FilialDAO(context)
        // The id is null before saving; the row read back carries the assigned one, so the
        // comparison reuses salva.id.
        assertTrue(dao.salvar(Filial(null, "1", "Centro", "127.0.0.1", "C:\\dados", 30)))

        val salva = dao.listar().single()
        assertEquals(Filial(salva.id, "1", "Centro", "127.0.0.1", "C:\\dados", 30), salva)

        // A second branch with the same code is refused, leaving one row.
        assertFalse(dao.salvar(Filial(null, "1", "Outra", "127.0.0.2", "D:\\dados", 10)))
        assertTrue(dao.msgErro, dao.msgErro.contains("Codigo da filial já cadastrado"))
        assertEquals(1, dao.listar().size)

        assertTrue(dao.atualizar(salva.copy(descricao = "Praia", timeout = 45)))
        assertEquals("Praia", dao.listar().single().descricao)
        assertEquals(45, dao.listar().single().timeout)

        assertTrue(dao.delete(salva.id!!))
        assertTrue(dao.listar().isEmpty())
    }

    @Test
    fun connectionWithoutBranchSettingsIsNullWithoutProbe() {
        // No branch settings exist in this test's application, so conn() returns null and
        // msgServidor stays empty.
        val connection = Connection(context)
        assertNull(connection.conn())
        assertEquals("", connection.msgServidor)
    }
}
