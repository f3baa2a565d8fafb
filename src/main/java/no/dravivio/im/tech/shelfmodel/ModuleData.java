package no.dravivio.im.tech.shelfmodel;

public class ModuleData {
	
}
