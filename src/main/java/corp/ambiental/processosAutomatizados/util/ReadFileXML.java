package corp.ambiental.processosAutomatizados.util;

import corp.ambiental.processosAutomatizados.model.Conexao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the connections XML file: one conexao element per unit, holding Url, Usuario, Senha and
 * UnidadeNegocio. An unreadable file is printed and gives an empty list instead of an exception.
 */
public class ReadFileXML {
    //le o arquivo xml e devolve uma conexao por unidade, na ordem do arquivo
    public List<Conexao> lerXML(String caminho) {
        List<Conexao> conexoes = new ArrayList<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(caminho));
            NodeList unidades = doc.getElementsByTagName("conexao");
            for (int i = 0; i < unidades.getLength(); i++) {
                Element unidade = (Element) unidades.item(i);
                Conexao conexao = new Conexao();
                conexao.setUrl(valor(unidade, "Url"));
                conexao.setUsuario(valor(unidade, "Usuario"));
                conexao.setSenha(valor(unidade, "Senha"));
                conexao.setUnidadeNegocio(valor(unidade, "UnidadeNegocio"));
                conexoes.add(conexao);
            }
        } catch (Exception e) {
            e.printStackTrace();
            conexoes.clear();
        }
        return conexoes;
    }

    private String valor(Element unidade, String campo) {
        return unidade.getElementsByTagName(campo).item(0).getTextContent().trim();
    }
}
