// Stand-in for the host (not the module): the sample project, built in a fixed order so its ids stay the same.
package standin;

import de.galbevo.firstspirit.access.project.Group;
import de.galbevo.firstspirit.access.store.Store;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Sample {
    public static final String PREVIEW_URL = "https://preview.example/";

    private static final String TEXT_FORM = "<CMS_MODULE>"
            + "<CMS_INPUT_TEXT name=\"headline\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Headline\"/><LANGINFO lang=\"DE\" label=\"Überschrift\"/></LANGINFOS></CMS_INPUT_TEXT>"
            + "<CMS_INPUT_TEXTAREA name=\"text\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Text\"/></LANGINFOS></CMS_INPUT_TEXTAREA>"
            + "<FS_CATALOG name=\"teasers\"><TEMPLATES type=\"section\"><TEMPLATE uid=\"teaser\"/></TEMPLATES>"
            + "<LANGINFOS><LANGINFO lang=\"*\" label=\"Teasers\"/></LANGINFOS></FS_CATALOG>"
            + "</CMS_MODULE>";
    private static final String TEASER_FORM = "<CMS_MODULE>"
            + "<CMS_INPUT_TEXT name=\"headline\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Headline\"/></LANGINFOS></CMS_INPUT_TEXT>"
            + "<CMS_INPUT_TEXTAREA name=\"text\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Text\"/></LANGINFOS></CMS_INPUT_TEXTAREA>"
            + "</CMS_MODULE>";
    private static final String PAGE_FORM = "<CMS_MODULE>"
            + "<CMS_INPUT_TEXT name=\"title\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Page title\"/><LANGINFO lang=\"DE\" label=\"Seitentitel\"/></LANGINFOS></CMS_INPUT_TEXT>"
            + "</CMS_MODULE>";
    private static final String PRODUCT_FORM = "<CMS_MODULE>"
            + "<CMS_INPUT_TEXT name=\"name\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Name\"/></LANGINFOS></CMS_INPUT_TEXT>"
            + "<CMS_INPUT_TEXTAREA name=\"text\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Description\"/></LANGINFOS></CMS_INPUT_TEXTAREA>"
            + "</CMS_MODULE>";
    private static final String FACTS_FORM = "<CMS_MODULE><CMS_INPUT_DATE name=\"date\"/><CMS_INPUT_NUMBER name=\"count\"/><CMS_INPUT_TOGGLE name=\"open\"/>"
            + "<CMS_INPUT_CHECKBOX name=\"tags\"/><CMS_INPUT_COMBOBOX name=\"size\"/><CMS_INPUT_RADIOBUTTON name=\"color\"/><CMS_INPUT_LIST name=\"items\"/>"
            + "<CMS_INPUT_DOM name=\"body\"/><CMS_INPUT_DOMTABLE name=\"table\"/><FS_DATASET name=\"dataset\" useLanguages=\"no\"/><FS_REFERENCE name=\"link\"/>"
            + "<FS_INDEX name=\"locations\" useLanguages=\"no\"/></CMS_MODULE>";
    private static final String LINK_FORM = "<CMS_MODULE>"
            + "<CMS_INPUT_TEXT name=\"linktext\"><LANGINFOS><LANGINFO lang=\"*\" label=\"Link text\"/></LANGINFOS></CMS_INPUT_TEXT>"
            + "</CMS_MODULE>";

    private Sample() { }

    /** The sample project: see the README for its elements and ids. */
    public static Proj create() {
        Proj p = new Proj(1, "sample");
        p.addLanguage(new Lang("EN", Locale.UK, true));
        p.addLanguage(new Lang("DE", Locale.GERMANY, false));
        p.previewUrl = PREVIEW_URL;
        Proj.TSet html = new Proj.TSet("html");
        p.templateSets.add(html);
        p.webEditTemplateSet = html;
        p.resolutions.add(new Proj.Res("ORIGINAL", 0, 0));
        p.resolutions.add(new Proj.Res("thumb", 100, 100));
        p.resolutions.add(new Proj.Res("wide", 1200, 400));
        p.groups.add(new Proj.Grp("Editors", Set.of(p.user)));

        PageStoreNode pages = p.addStore(new PageStoreNode(p));                 // 1
        SiteStoreNode site = p.addStore(new SiteStoreNode(p));                  // 2
        TemplateStoreNode templates = p.addStore(new TemplateStoreNode(p));     // 3 (workflows 4, schemes 5)
        StoreNode media = p.addStore(new StoreNode(p, Store.Type.MEDIASTORE, "MediaStoreRoot"));       // 6
        p.addStore(new StoreNode(p, Store.Type.CONTENTSTORE, "ContentStoreRoot"));                      // 7

        FolderNode pageTemplates = templates.add(new FolderNode(p, "PageTemplates", "pagetemplates"));          // 8
        FolderNode sectionTemplates = templates.add(new FolderNode(p, "SectionTemplates", "sectiontemplates")); // 9
        FolderNode linkTemplates = templates.add(new FolderNode(p, "LinkTemplates", "linktemplates"));          // 10
        PageTemplateNode standard = pageTemplates.add(new PageTemplateNode(p, "standard", PAGE_FORM)     // 11
                .body("content", "text", "textpicture").body("sidebar", "teaser"));
        standard.label("EN", "Standard page").label("DE", "Standardseite");
        sectionTemplates.add(new SectionTemplateNode(p, "text", TEXT_FORM)).label("EN", "Text").label("DE", "Text");                 // 12
        sectionTemplates.add(new SectionTemplateNode(p, "textpicture", TEXT_FORM)).label("EN", "Text and picture").label("DE", "Text mit Bild"); // 13
        SectionTemplateNode teaser = sectionTemplates.add(new SectionTemplateNode(p, "teaser", TEASER_FORM));                         // 14
        teaser.label("EN", "Teaser").label("DE", "Teaser");
        linkTemplates.add(new LinkTemplateNode(p, "internal", LINK_FORM)).label("EN", "Internal link").label("DE", "Interner Link"); // 15

        FolderNode images = media.add(new FolderNode(p, "MediaFolder", "images"));                        // 16
        images.add(new MediaNode(p, "logo", "png")).label("EN", "Logo").label("DE", "Logo");              // 17

        PageFolderNode content = pages.add(new PageFolderNode(p, "content"));                             // 18
        content.label("EN", "Content").label("DE", "Inhalt");
        PageNode home = content.add(new PageNode(p, "homepage", standard));                               // 19 (bodies content 20, sidebar 21)
        home.label("EN", "Home").label("DE", "Startseite");
        home.value("EN", "title", "Welcome").value("DE", "title", "Willkommen");
        BodyNode homeContent = (BodyNode) home.getBodyByName("content");
        SectionNode intro = homeContent.add(new SectionNode(p, "intro", (TemplateNode) templates.getStoreElement("text", Store.UidType.TEMPLATESTORE))); // 22
        intro.value("EN", "headline", "Hello").value("DE", "headline", "Hallo")
                .value("EN", "text", "Our products & services.").value("DE", "text", "Unsere Produkte & Dienste.");
        CatalogImpl cards = (CatalogImpl) intro.getFormData().get(p.getLanguage("EN"), "teasers").get();
        cards.add(card(teaser, "teaser-1", "News", "What is new."));
        cards.add(card(teaser, "teaser-2", "Events", "Where we are."));
        SectionNode details = homeContent.add(new SectionNode(p, "details", (TemplateNode) templates.getStoreElement("textpicture", Store.UidType.TEMPLATESTORE))); // 23
        details.value("EN", "headline", "Details").value("DE", "headline", "Einzelheiten").value("EN", "text", "More about us.");
        PageNode about = content.add(new PageNode(p, "about", standard));                                 // 24 (bodies 25, 26)
        about.label("EN", "About us").label("DE", "Über uns");
        about.value("EN", "title", "About us").value("DE", "title", "Über uns");
        ((BodyNode) about.getBodyByName("content")).add(new SectionNode(p, "team", (TemplateNode) templates.getStoreElement("text", Store.UidType.TEMPLATESTORE))) // 27
                .value("EN", "headline", "Our team").value("DE", "headline", "Unser Team");

        SiteFolderNode main = site.add(new SiteFolderNode(p, "main"));                                    // 28
        main.label("EN", "Main navigation").label("DE", "Hauptnavigation");
        site.startNode = main.add(new PageRefNode(p, "homepage", home));                                 // 29
        site.startNode.label("EN", "Home").label("DE", "Startseite");
        main.add(new PageRefNode(p, "about", about)).label("EN", "About us").label("DE", "Über uns");    // 30

        // Datasets: the preview page of products and its page ref; schema "shop" with the table template "products"; its content-store table.
        PageNode product = content.add(new PageNode(p, "product", standard));                           // 31 (bodies 32, 33)
        product.label("EN", "Product").label("DE", "Produkt");
        PageRefNode productRef = main.add(new PageRefNode(p, "product", product));                        // 34
        productRef.label("EN", "Product").label("DE", "Produkt");
        SchemaNode shop = templates.schemes.add(new SchemaNode(p, "shop"));                              // 35
        TableTemplateNode products = shop.add(new TableTemplateNode(p, "products", "product", PRODUCT_FORM)); // 36
        products.label("EN", "Products").label("DE", "Produkte");
        products.previewPageRef = productRef;
        p.store(Store.Type.CONTENTSTORE).add(new Content2Node(p, "products", products));                // 37

        PageTemplateNode landing = pageTemplates.add(new PageTemplateNode(p, "landing", PAGE_FORM).body("main", "text", "teaser")); // 38
        landing.label("EN", "Landing page").label("DE", "Einstiegsseite");
        PageNode contact = content.add(new PageNode(p, "contact", landing));                              // 39 (body main 40, empty)
        contact.label("EN", "Contact").label("DE", "Kontakt");
        contact.value("EN", "title", "Contact").value("DE", "title", "Kontakt");

        p.user.bookmarkGroups.get(0).bookmark(home, true);
        for (Node node : p.nodes()) node.release();

        // Workflows: "release" (offered to editors by its view script) and the project's delete workflow.
        Group editors = p.groups.get(0);
        Proj.Grp admins = new Proj.Grp("Administrators", Set.of());
        p.groups.add(admins);
        WorkflowNode release = templates.workflows.add(new WorkflowNode(p, "release"));                   // 41
        release.label("EN", "Release").label("DE", "Freigabe");
        release.viewScript = context -> List.of(context.getUserGroups()).contains(editors);
        WorkflowNode.State request = release.state("request", true).label("EN", "Request release").label("DE", "Freigabe anfordern");
        WorkflowNode.State check = release.state("check", false).label("EN", "Release requested").label("DE", "Freigabe angefordert");
        WorkflowNode.State released = release.state("released", false).label("EN", "Released").label("DE", "Freigegeben");
        WorkflowNode.State withdrawn = release.state("withdrawn", false).label("EN", "Withdrawn").label("DE", "Zurückgezogen");
        released.releases = true;
        request.to("submit", check).label("EN", "Submit").label("DE", "Einreichen");
        request.to("withdraw", withdrawn).label("EN", "Withdraw").label("DE", "Zurückziehen");
        check.to("release", released).label("EN", "Release").label("DE", "Freigeben");
        check.to("reject", request).label("EN", "Reject").label("DE", "Ablehnen");
        WorkflowNode delete = templates.workflows.add(new WorkflowNode(p, "delete"));                     // 42
        delete.label("EN", "Delete page").label("DE", "Seite löschen");
        delete.alwaysActive = true;
        WorkflowNode.State ask = delete.state("ask", true).label("EN", "Request deletion").label("DE", "Löschen beantragen");
        WorkflowNode.State pending = delete.state("pending", false).label("EN", "Deletion requested").label("DE", "Löschen beantragt");
        WorkflowNode.State confirmed = delete.state("confirmed", false).label("EN", "Deletion confirmed").label("DE", "Löschen bestätigt");
        WorkflowNode.State kept = delete.state("kept", false).label("EN", "Kept").label("DE", "Behalten");
        ask.to("request", pending).label("EN", "Request").label("DE", "Beantragen");
        pending.to("confirm", confirmed).label("EN", "Confirm").label("DE", "Bestätigen").group = admins;
        pending.to("keep", kept).label("EN", "Keep").label("DE", "Behalten");
        p.deleteWorkflow = delete;

        // A folder in the page and site store where creating pages (16) and folders (8) is denied.
        for (Node folder : List.of(pages.add(new PageFolderNode(p, "archive")), site.add(new SiteFolderNode(p, "archive")))) { // 43, 44
            folder.label("EN", "Archive").label("DE", "Archiv").permission.denied.addAll(Set.of(8, 16));
            folder.release();
        }

        // Nested components and inline editing: a page with every further input kind and an index of datasets.
        PageTemplateNode factsTemplate = pageTemplates.add(new PageTemplateNode(p, "facts", FACTS_FORM));     // 45
        factsTemplate.label("EN", "Facts").label("DE", "Fakten");
        PageNode facts = content.add(new PageNode(p, "facts", factsTemplate));                           // 46
        facts.label("EN", "Facts").label("DE", "Fakten");
        facts.value("EN", "date", new java.util.Date(1_717_200_000_000L)).value("EN", "count", 3.0);
        TableTemplateNode locations = shop.add(new TableTemplateNode(p, "locations", "location", PRODUCT_FORM));  // 47
        locations.label("EN", "Locations").label("DE", "Standorte");
        p.store(Store.Type.CONTENTSTORE).add(new Content2Node(p, "locations", locations));              // 48
        IndexImpl index = (IndexImpl) facts.getFormData().get(null, "locations").get();
        for (String name : new String[] {"Berlin", "Hamburg"}) {                                          // 49, 50: location/1, location/2
            DatasetNode dataset = locations.createDataset();
            dataset.value("EN", "name", name).value("EN", "text", name + " office");
            index.add(new IndexImpl.Rec(dataset.getId()));
        }
        facts.value(null, "dataset", locations.table.children.get(0));                                   // location/1: a content reference to 48
        for (Node node : p.nodes()) if (node.id >= factsTemplate.id) node.release();

        // Preview of locations: a page with a content2 section of locations, and its page ref (content2 params: locations).
        PageNode location = content.add(new PageNode(p, "location", standard));                          // 51 (bodies 52, 53)
        location.label("EN", "Location").label("DE", "Standort");
        ((BodyNode) location.getBodyByName("content")).add(new Content2SectionNode(p, "locations", locations)); // 54
        PageRefNode locationRef = main.add(new PageRefNode(p, "location", location));                     // 55
        locationRef.label("EN", "Location").label("DE", "Standort");
        locationRef.content2 = locations;
        locations.previewPageRef = locationRef;
        for (Node node : p.nodes()) if (node.id >= location.id) node.release();
        return p;
    }

    private static CatalogImpl.Card card(SectionTemplateNode template, String id, String headline, String text) {
        FD item = template.getFormDefaults().copy();
        item.get(template.project.getLanguage("EN"), "headline").set(headline);
        item.get(template.project.getLanguage("EN"), "text").set(text);
        return new CatalogImpl.Card(id, template, item);
    }
}
