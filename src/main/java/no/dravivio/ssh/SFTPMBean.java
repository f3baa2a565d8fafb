package no.dravivio.ssh;

import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.mgt.Mo;

/**
 * The craft's own SFTP file server as a managed object, so proxies of it are file transfer
 * services.
 */
public interface SFTPMBean extends FileTransferService, Mo {
}
